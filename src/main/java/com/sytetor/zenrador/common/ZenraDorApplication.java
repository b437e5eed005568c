/*
 * Application base class whose subclasses supply the ad network and the word dictionary.
 */
package com.sytetor.zenrador.common;

import androidx.multidex.MultiDexApplication;

import app.core.AdNetwork;

import dictionary.WordDictionary;

public abstract class ZenraDorApplication extends MultiDexApplication {

    public abstract AdNetwork getAppStoreVersion();

    public abstract WordDictionary getDictionary();
}
