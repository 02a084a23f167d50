/*
 * Cubic ease-out: fast at first, slowing to a stop at duration.
 */
package com.dorvovio.wisefans.solarimpulse.media.view;

public class Cubic
{
    static public float easeOut(float time, float start, float end, float duration) {
        return end * ((time = time / duration - 1) * time * time + 1) + start;
    }
}
