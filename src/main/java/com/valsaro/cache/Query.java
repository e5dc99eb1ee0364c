/*
 * Carries the parts of a SQL select, built through Builder: columns, a where clause with its args,
 * grouping, ordering, limit and offset. BaseDao hands it to a QueryTask.
 */
package com.valsaro.cache;

public final class Query {

    public String[] columns;
    public String where;
    public String[] args;
    public String orderBy;
    public String groupBy;
    public String having;
    public String limit;
    public String offset;

    public static final class Builder {

        private String[] columns;
        private String where;
        // Array of values to be substituted in selection in {@code where} parameter.
        public String[] args;
        public String orderBy;
        private String groupBy;
        private String having;
        private String limit;
        private String offset;

        public Builder() {
        }

        public final Query build() {
            // build copies array references, so changing args after building also changes the
            // built query.
            Query query = new Query();
            query.columns = columns;
            query.args = args;
            query.orderBy = orderBy;
            query.groupBy = groupBy;
            query.having = having;
            query.where = where;
            query.limit = limit;
            query.offset = offset;
            return query;
        }
    }

    private Query() {
    }

}
