package com.elrefen.roshan.roshanlivetv.Utils;

/**
 * A favourite row: a channel with its liked flag, so it has the channel's fields.
 */
public class Favorite extends LiveChannels {
}
