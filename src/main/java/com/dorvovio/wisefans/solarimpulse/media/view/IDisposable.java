/*
 * Declares one no-argument dispose method for implementing classes to supply.
 */
package com.dorvovio.wisefans.solarimpulse.media.view;

public interface IDisposable {

    public void dispose();
}
