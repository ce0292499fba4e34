/*
 * Holds a run's score, gold and stars; reset() zeroes all three.
 */
package com.raldavik.mkenin.runner.graph;

public class Tally {

    public int score;
    public int gold;
    public byte stars;

    public void reset() {
        this.score = 0;
        this.gold = 0;
        this.stars = 0;
    }
}
