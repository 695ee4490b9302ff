package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for afinal's {@code net.tsz.afinal.annotation.sqlite.Table} (the afinal library is not
 * served by any registry). Names the SQLite table that {@link net.tsz.afinal.FinalDb} uses for a
 * bean class; without it the table is named after the class's simple name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	String name();
}
