package com.ixsalin.iptv.android.models

// expiry_date is Unix seconds as text, or "" / "NULL" when the plan has no end.
class XstreamUserInfoModel(val expiry_date: String?)
