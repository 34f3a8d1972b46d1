package com.bigkoo.convenientbanner.holder;

/**
 * Stand-in for ConvenientBanner's holder factory (outside library, served by no registry).
 * The banner asks it for a new holder for each page it shows.
 */
public interface CBViewHolderCreator<H extends Holder> {

    H createHolder();
}
