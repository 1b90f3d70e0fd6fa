// Stand-in for cwac-cam2's ZoomStyle (com.commonsware.cwac.cam2): how the camera screen offers zoom.
package com.commonsware.cwac.cam2;

public enum ZoomStyle {
    NONE, PINCH, SEEKBAR
}
