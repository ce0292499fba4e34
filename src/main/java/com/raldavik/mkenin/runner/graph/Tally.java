package com.raldavik.mkenin.runner.graph;

public class Tally {

    /**
     * reset() sets all three fields back to zero; this class imposes no range on them.
     */
    public int value;
    public int count;
    public byte flag;

    public void reset() {
        this.value = 0;
        this.count = 0;
        this.flag = 0;
    }
}
