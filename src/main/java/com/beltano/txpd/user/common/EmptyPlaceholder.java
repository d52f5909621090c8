package com.beltano.txpd.user.common;

/**
 * @explain: 空占位
 */

class EmptyPlaceholder {
}
