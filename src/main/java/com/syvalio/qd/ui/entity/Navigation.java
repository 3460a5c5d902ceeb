/*
 * Empty marker type that NavEntity and SplitEntity implement, so both can be handled as
 * Navigation.
 */
package com.syvalio.qd.ui.entity;

public interface Navigation {
}
