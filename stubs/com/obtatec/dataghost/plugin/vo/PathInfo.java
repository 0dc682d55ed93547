// Stand-in for the phone migration app's (dataghost) plugin value PathInfo; that app is not part of this one.
package com.obtatec.dataghost.plugin.vo;

public class PathInfo {
}
