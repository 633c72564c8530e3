/*
 * An abstract application base that runs the parent's base-context attachment first and then
 * installs MultiDex on itself.
 */
package net.telretec;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.asshow.asshow.ASShowApplication;

/**
 * 此类继承自ASShowApplication，并在attachBaseContext中安装MultiDex。
 */
public abstract class AShowMultiDexApplication extends ASShowApplication {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(AShowMultiDexApplication.this);
	}

}
