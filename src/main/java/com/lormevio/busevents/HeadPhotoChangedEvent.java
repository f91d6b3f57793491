package com.lormevio.busevents;

/**
 * Posted after a new head photo was uploaded.
 */
public class HeadPhotoChangedEvent {
}
