// Stand-in for the account SDK's Md (the account service is not part of this app).
package com.obtatec.account.sdk.vo;

public class Md {
    private String hap;
    private String fim;
    private String fam;
    private String rem;
    private String nim;
    private String bid;
    private String csl;
    private String phm;
    private String qq;
    private String adr;
    private String loc;
    private String job;
    private String edu;
    private int gnd;

    public void setHap(String hap) {
        this.hap = hap;
    }

    public void setFim(String fim) {
        this.fim = fim;
    }

    public void setFam(String fam) {
        this.fam = fam;
    }

    public void setRem(String rem) {
        this.rem = rem;
    }

    public void setNim(String nim) {
        this.nim = nim;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setCsl(String csl) {
        this.csl = csl;
    }

    public void setPhm(String phm) {
        this.phm = phm;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setAdr(String adr) {
        this.adr = adr;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setEdu(String edu) {
        this.edu = edu;
    }

    public void setGnd(int gnd) {
        this.gnd = gnd;
    }
}
