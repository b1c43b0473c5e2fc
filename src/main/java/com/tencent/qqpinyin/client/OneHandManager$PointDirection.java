/*
 * Regions a pointer can be in: four edges, four corners, kv, or outside.
 */
package com.tencent.qqpinyin.client;

enum OneHandManager$PointDirection
{
  top,
  bottom,
  left,
  right,
  outside,
  kv,
  leftop,
  rightop,
  leftbottom,
  rightbottom
}
