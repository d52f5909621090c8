package com.netease.nim.uikit.model;

/**
 * Stand-in for the NetEase NIM UIKit's ToolBarOptions. The app uses the defaults only.
 */
public class ToolBarOptions {
}
