// Stand-in for the one-click login SDK's internals, kept under com.bytedance.bdtracker as the app names them: there is no operator sign-in here.
package com.bytedance.bdtracker;

public class CachedAccount {
}
