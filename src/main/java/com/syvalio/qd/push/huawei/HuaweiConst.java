/*
 * Empty holder class in the huawei push package; it declares no members.
 */
package com.syvalio.qd.push.huawei;

public class HuaweiConst {
}
