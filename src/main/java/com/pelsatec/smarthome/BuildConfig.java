package com.pelsatec.smarthome;

public final class BuildConfig {
}
