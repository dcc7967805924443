package com.brilatec.statikrelax;

/** AppState under the short name that MainActivity and io/ use: both names reach the same statics. */
public class p extends AppState {
}
