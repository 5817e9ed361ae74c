package com.velrelin.carlo.masters

/** An amount such as "12.5" as "12.50", without currency symbol (as BaseActivity.formatAmount). */
fun formatPrice(price: String): String = BaseActivity.formatAmount(price)
