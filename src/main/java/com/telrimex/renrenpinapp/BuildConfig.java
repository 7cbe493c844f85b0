package com.telrimex.renrenpinapp;

public final class BuildConfig {

	public static final boolean DEBUG = true;

}
