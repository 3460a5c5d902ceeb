package com.syvalio.qd.ui.adapter;

import com.garrevo.core.org.IMUmItem;

/**
 * One friend row of the A-Z list: its first-letter header, the shown name and the org item.
 */
public class Contacts {
    public String header;
    public String name;
    public IMUmItem imUmItem;
}
