package com.lannedex.utils;

public final class R {}
