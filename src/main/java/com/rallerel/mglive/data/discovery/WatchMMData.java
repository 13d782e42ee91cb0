package com.rallerel.mglive.data.discovery;

import com.rallerel.mglive.data.user.WatchMMModel;

/**
 * A star card of "watch videos, find girls"; the fields are those of WatchMMModel.
 */
public class WatchMMData extends WatchMMModel {
}
