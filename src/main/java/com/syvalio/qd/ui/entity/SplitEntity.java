/*
 * Navigation entry with no data; only its type sets it apart.
 */
package com.syvalio.qd.ui.entity;

public class SplitEntity implements Navigation {
}
