/*
 * One scanned app: its package name, display label, tick state in the results list, and the
 * provider names found in it. getList returns a fresh copy, so addAdware is the only way to change
 * the stored list. Ordering is by package name, and equality is by object identity because equals
 * is not overridden.
 */
package com.zennerel.mobile.anti.adware.spyware.detector;

import java.util.ArrayList;

public class Pkg implements Comparable<Pkg> {


    private String name;
    private String app_name;
    private boolean isChecked;
    private ArrayList<String> adwares_list;

    public Pkg(String name, boolean isChecked, String app_name) {
        this.name = name;
        this.isChecked = isChecked;
        this.app_name = app_name;
        adwares_list = new ArrayList<String>();
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * An exact, case-sensitive comparison of package names.
     */
    public boolean isSame(String cmp_name) {
        return name.equals(cmp_name);
    }

    /**
     * A new list is built on every call, so changing the returned list does not affect this Pkg.
     */
    public ArrayList<String> getList() {
        return copyStringList(adwares_list);
    }

    private ArrayList<String> copyStringList(ArrayList<String> list) {
        ArrayList<String> new_list = new ArrayList<String>();

        for (String s : list) {
            new_list.add(s);
        }

        return new_list;
    }

    public void addAdware(String ad) {

        adwares_list.add(ad);
    }

    @Override
    public int compareTo(Pkg another) {

        // Lexicographic String comparison of the package names, so "a.b" sorts before "b.a".
        return this.name.compareTo(another.getName());
    }
}
