package com.dorvovio.wisefans.fr;

/**
 * Declares no members.
 */
public class FRHelper {
}
