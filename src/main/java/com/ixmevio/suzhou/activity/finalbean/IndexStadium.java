/*
 * Empty class that the afinal Table annotation maps to the indexstadium table.
 */
package com.ixmevio.suzhou.activity.finalbean;

import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "indexstadium")
public class IndexStadium {
}
