/*
 * Holds a flat, mutable set of registration request fields on top of BaseParam, each with a plain
 * getter and setter.
 */
package com.fast.secure.free.user.domain;

import androidx.annotation.Keep;

import app.common.core.base.net.param.BaseParam;

@Keep
public class RegisterParam extends BaseParam {
    /**
     * String fields start as empty strings, so a new instance reads non-null values until a setter
     * stores null.
     */
    public String a = "";
    public long ab;
    public String b = "";
    public String br = "";
    public String d = "";
    public String e = "";
    public String i = "";
    public String k = "";
    public String l = "";
    public String n = "";
    public String o = "";
    public String r = "";
    public String s = "";
    /**
     * The int and long fields start at zero and cannot be unset, so zero cannot be told apart from
     * a value never set.
     */
    public int si;
    public String t = "";
    public int v;

    public RegisterParam() {
    }

    public String getA() {
        return a;
    }

    /**
     * Setters store whatever they receive, including null or empty strings, with no trimming or
     * checks.
     */
    public void setA(String a) {
        this.a = a;
    }

    public long getAb() {
        return ab;
    }

    public void setAb(long ab) {
        this.ab = ab;
    }

    public String getB() {
        return b;
    }

    public void setB(String b) {
        this.b = b;
    }

    public String getBr() {
        return br;
    }

    public void setBr(String br) {
        this.br = br;
    }

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    public String getE() {
        return e;
    }

    public void setE(String e) {
        this.e = e;
    }

    public String getI() {
        return i;
    }

    public void setI(String i) {
        this.i = i;
    }

    public String getK() {
        return k;
    }

    public void setK(String k) {
        this.k = k;
    }

    public String getL() {
        return l;
    }

    public void setL(String l) {
        this.l = l;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getO() {
        return o;
    }

    public void setO(String o) {
        this.o = o;
    }

    public String getR() {
        return r;
    }

    public void setR(String r) {
        this.r = r;
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public int getSi() {
        return si;
    }

    public void setSi(int si) {
        this.si = si;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public int getV() {
        return v;
    }

    public void setV(int v) {
        this.v = v;
    }
}
