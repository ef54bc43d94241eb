/*
 * Paging contract for a row source: a start offset and a page size that can be read or set, moves
 * to the neighbouring pages, queries on whether paging can go further, and a refetch of the
 * current page.
 */
package com.obriro.database.execution.ui.datagrid.model;

public interface PaginationModel {
    String getPaginationText();

    int getFrom();

    int getLimit();

    int getMaxRow();

    void goToPrevPage();

    void goToNextPage();
    
    void setFrom(int from);

    void setLimit(int limit);

    boolean hasPrevPage();

    boolean hasNextPage();

    boolean isLastPageReached();
    
    boolean canPaginate();
    
    void refetch();
}
