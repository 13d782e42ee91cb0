package com.rallerel.mglive.data.user;

/**
 * Carries no fields or methods, so instances hold no state.
 */
public class WatchMMModel {
}
