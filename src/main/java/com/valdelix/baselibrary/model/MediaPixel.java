package com.valdelix.baselibrary.model;

/** Output size of a capture; the stand-in renderer saves frames at their own size, so it has none. */
public class MediaPixel {
}
