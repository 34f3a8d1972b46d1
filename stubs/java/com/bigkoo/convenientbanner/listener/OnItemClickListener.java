package com.bigkoo.convenientbanner.listener;

/**
 * Stand-in for ConvenientBanner's page click listener (outside library, served by no registry).
 * The position indexes the list handed to ConvenientBanner.setPages.
 */
public interface OnItemClickListener {

    void onItemClick(int position);
}
