package com.android.music.common.data;

parcelable MpListFilter;
