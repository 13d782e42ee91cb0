/*
 * Serializable holder for one PK pairing: seq and secret are sent back with the vote, and pkArray
 * holds the ParticiPatorModel entries to judge.
 */
package com.rallerel.mglive.data;

import java.io.Serializable;
import java.util.List;

/**
 * A PK pair to judge (URL_ACT_PK_INFO): the entries, and the seq/secret the vote must send back.
 */
public class ActInfoDateModel implements Serializable {

    private String seq;
    private String secret;
    /**
     * Nothing here checks how many entries the list holds.
     */
    private List<ParticiPatorModel> pkArray;

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public List<ParticiPatorModel> getPkArray() {
        return pkArray;
    }

    public void setPkArray(List<ParticiPatorModel> pkArray) {
        this.pkArray = pkArray;
    }
}
