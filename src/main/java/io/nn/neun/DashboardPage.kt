package io.nn.neun

// In pager order: items 0, 1, 2.
enum class DashboardPage { SEARCH, HOME, SETTINGS }
