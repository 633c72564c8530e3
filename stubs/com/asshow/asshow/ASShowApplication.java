package com.asshow.asshow;

import android.app.Application;

/**
 * Stand-in for the ASShow SDK's Application, which no registry serves here: a plain Application,
 * the base class of AShowMultiDexApplication.
 */
public class ASShowApplication extends Application {
}
