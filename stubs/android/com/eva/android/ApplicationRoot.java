// Stand-in for the maker's framework class com.eva.android.ApplicationRoot, written from this app's calls.
package com.eva.android;

import android.app.Application;

/**
 * 应用的Application基类。
 */
public class ApplicationRoot extends Application
{
}
