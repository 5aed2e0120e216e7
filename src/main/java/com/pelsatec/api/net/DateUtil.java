package com.pelsatec.api.net;

public class DateUtil {
}
