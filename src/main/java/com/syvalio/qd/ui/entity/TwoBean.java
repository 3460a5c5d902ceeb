/*
 * Empty class like OneBean, declaring no state or behavior.
 */
package com.syvalio.qd.ui.entity;

public class TwoBean {
}
