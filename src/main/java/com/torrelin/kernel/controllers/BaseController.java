package com.torrelin.kernel.controllers;

import android.os.Message;
import android.view.View;
import android.view.ViewStub;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.torrelin.baselib.listener.EventDispatcher;

/**
 * A part of a screen bound to one view. A ViewStub base view is inflated on the first
 * setVisibility other than GONE; subclasses then find their views in onInflated.
 */
public abstract class BaseController implements EventDispatcher.OnEventListener {
    private final AppCompatActivity context;
    private View baseView;

    public BaseController(AppCompatActivity context, View baseView) {
        this.context = context;
        this.baseView = baseView;
        EventDispatcher.get().registerEvent(this);
        // Stops the events with the screen, so a recreated screen leaves no stale controllers.
        context.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) EventDispatcher.get().unRegisterEvent(this);
        });
        initView(baseView);
    }

    public abstract void initView(View view);

    protected void onInflated(View view) {
    }

    @Override
    public void onEvent(Message msg) {
    }

    public void setVisibility(int visibility) {
        if (baseView instanceof ViewStub) {
            if (visibility == View.GONE) {
                return;
            }
            baseView = ((ViewStub) baseView).inflate();
            onInflated(baseView);
        }
        baseView.setVisibility(visibility);
    }

    public int getVisibility() {
        return baseView instanceof ViewStub ? View.GONE : baseView.getVisibility();
    }

    public View getBaseView() {
        return baseView;
    }

    public AppCompatActivity getContext() {
        return context;
    }

    public AppCompatActivity getActivity() {
        return context;
    }
}
