/*
 * Span type used only as the marker; as a NoCopySpan, it is kept out of copies of the text.
 */
package com.tencent.qqpinyin.translator;

import android.text.NoCopySpan;

class SpanMarker implements NoCopySpan {}
