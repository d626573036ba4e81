/*
 * Up or down vote that a Video holds through setVote.
 */
package com.calnorix.models;

public enum Vote {
    VOTE_UP,
    VOTE_DOWN;
}
