package com.pelsatec.api;

public final class BuildConfig {
}
