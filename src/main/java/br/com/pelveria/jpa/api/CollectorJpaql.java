/*
 * Runs the terminal step of a JPQL query held by a ClientJpaql: each public method builds a query
 * string from the client's entity class, distinct flag, join fetches, where parameters, group-bys
 * and order-bys, then executes it as a list, set, single result, count or aggregate. The
 * Clause*Utils helpers produce the query text, and setConfiguration then applies entity-graph
 * hints, caching, parameter values and paging to each query. The collector reads shared state from
 * the client, and the deprecated overloads also write into it, so their join fetches and entity
 * graph stay set for later calls on the same client. Sets are built from lists, so duplicates
 * collapse by the elements' equals.
 */
package br.com.pelveria.jpa.api;

import br.com.pelveria.jpa.util.ClauseFromUtils;
import br.com.pelveria.jpa.util.ClauseGroupByUtils;
import br.com.pelveria.jpa.util.ClauseOrderByUtils;
import br.com.pelveria.jpa.util.ClauseWhereUtils;
import br.com.pelveria.jpa.util.ValueWhereUtils;
import br.com.pelveria.model.IBaseEntity;
import br.com.pelveria.util.JpaUtils;
import br.com.pelveria.util.LogUtils;
import br.com.pelveria.util.type.EntityGraphType;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.TypedQuery;
import javax.persistence.metamodel.Attribute;
import javax.persistence.metamodel.SingularAttribute;

public final class CollectorJpaql<E extends IBaseEntity> {

    /**
     * Shared with the client that created this collector; every query reads its entity class,
     * filters, paging and flags from here.
     */
    ClientJpaql<E> clientJpaql;

    CollectorJpaql(ClientJpaql<E> clientJpaql) {
        this.clientJpaql = clientJpaql;
    }

    /**
     * With fewer than two commands the query returns one scalar, so it is wrapped into a
     * one-element array; otherwise each row is already an Object[]. Example: commands SUM(a.price)
     * and COUNT(a) become the select list "SUM(a.price), COUNT(a)" and yield a two-element array.
     * The offset is reset to zero after configuration so the single aggregate row is never
     * skipped.
     */
    public Object[] aggregate(IAggregate<? super E>... aggregateCommands) {
        if (aggregateCommands.length < 2) {

            return new Object[]{
                getQuerySelect(Arrays.stream(aggregateCommands).map(IAggregate::getCommand)
                        .collect(Collectors.joining(", ")), Object.class).setFirstResult(0).getSingleResult()};
        }
        return getQuerySelect(Arrays.stream(aggregateCommands).map(IAggregate::getCommand)
                .collect(Collectors.joining(", ")), Object[].class).setFirstResult(0).getSingleResult();
    }

    /**
     * Puts the aggregate expressions inside a constructor expression, so clazz needs a constructor
     * whose parameters match the commands in order and type; the offset is reset to zero as above.
     */
    public <T> T aggregate(Class<T> clazz, IAggregate<? super E>... aggregateCommands) {
        return getQuerySelect("new " + clazz.getName() + "(" + Arrays.stream(aggregateCommands)
                .map(IAggregate::getCommand)
                .collect(Collectors.joining(", ")) + ")", clazz)
                .setFirstResult(0).getSingleResult();
    }

    public Long count() {
        return getQueryCount().getSingleResult();
    }

    public boolean exists() {
        return count() > 0L;
    }

    /**
     * Selects the entity alias itself, so the return type equals the entity class and an
     * entity-graph hint can apply.
     */
    public List<E> list() {
        return getQuerySelect(alias(), classEntity()).getResultList();
    }

    public Set<E> set() {
        return list().stream().collect(Collectors.toSet());
    }

    /**
     * Stores the graph name on the shared client before querying, so it also affects later entity
     * queries built from the same client.
     */
    @Deprecated
    public List<E> list(String entityGraph) {
        clientJpaql.entityGraph = entityGraph;

        return getQuerySelect(alias(), classEntity()).getResultList();
    }

    @Deprecated
    public List<E> list(JoinFetch<E>... joinFetches) {
        // Appends to the client's join-fetch list without clearing it, so repeated calls
        // accumulate joins.
        Arrays.stream(joinFetches).forEach(jf -> clientJpaql.joinFetchs.add(jf));
        return getQuerySelect(alias(), classEntity()).getResultList();
    }

    /**
     * Fields are inserted as given, with no alias prefix, inside a constructor expression and must
     * match a constructor of clazz in order.
     */
    public <T> List<T> list(Class<T> clazz, String... fields) {
        return getQuerySelect("new " + clazz.getName() + "(" + Arrays.stream(fields).collect(Collectors.joining(", ")) + ")", clazz).getResultList();
    }

    public <T> Set<T> set(Class<T> clazz, String... fields) {
        return list(clazz, fields).stream().collect(Collectors.toSet());
    }

    /**
     * Joins the attribute names into one string and passes it as a single field, which gives the
     * same select list as the String overload; names get no alias prefix.
     */
    public <T> List<T> list(Class<T> clazz, SingularAttribute... singularAttributes) {
        return list(clazz, Arrays.stream(singularAttributes).map(Attribute::getName).collect(Collectors.joining(", ")));
    }

    public <T> Set<T> set(Class<T> clazz, SingularAttribute... singularAttributes) {
        return list(clazz, singularAttributes).stream().collect(Collectors.toSet());
    }

    @Deprecated
    public <T> List<T> groupBy(Class<T> clazz) {
        return groupByList(clazz);
    }

    public <T> List<T> groupByList(Class<T> clazz) {
        return getQuerySelectGroup(clazz).getResultList();
    }

    public <T> Set<T> groupBySet(Class<T> clazz) {
        return groupByList(clazz).stream().collect(Collectors.toSet());
    }

    public E single() {
        return getQuerySelect(alias(), classEntity()).getSingleResult();
    }

    /**
     * Both no row and more than one row are logged and then turned into an empty Optional, so
     * callers cannot tell the two apart.
     */
    public Optional<E> singleOptional() {
        try {
            return Optional.of(single());
        } catch (NoResultException | NonUniqueResultException e) {
            LogUtils.generate(e);
            return Optional.empty();
        }
    }

    @Deprecated
    public E single(JoinFetch<E>... joinFetches) {
        Arrays.stream(joinFetches).forEach(jf -> clientJpaql.joinFetchs.add(jf));
        return getQuerySelect(alias(), classEntity())
                .getSingleResult();
    }

    /**
     * Unlike the overload without arguments, this one does not log the caught exception.
     */
    @Deprecated
    public Optional<E> singleOptional(JoinFetch<E>... joinFetches) {
        try {
            return Optional.of(single(joinFetches));
        } catch (NoResultException | NonUniqueResultException e) {
            return Optional.empty();
        }
    }


    /**
     * Counts with a plain FROM and no ORDER BY, so join fetches and sort order never reach the
     * count.
     */
    private TypedQuery<Long> getQueryCount() {
        String jpaql = "SELECT COUNT(" + (clientJpaql.distinct ? "DISTINCT " : "") + JpaUtils.aliasEntity(classEntity()) + ") ";
        jpaql += ClauseFromUtils.generateClauseFrom(classEntity()) + " ";
        jpaql += ClauseWhereUtils.generateClauseWhere(classEntity(), clientJpaql.paramFieldValues);

        TypedQuery<Long> query = clientJpaql.getEntityManager().createQuery(jpaql, Long.class);
        setConfiguration(query, Long.class);
        // The offset pages the entity list, not its single COUNT row.
        query.setFirstResult(0);

        return query;
    }


    /**
     * Assembles SELECT, FROM with join fetches, WHERE and ORDER BY in that order; the DISTINCT
     * flag covers the whole select list.
     */
    private <T> TypedQuery<T> getQuerySelect(String paramsSelect, Class<T> classReturn) {
        String jpaql = "SELECT " + (clientJpaql.distinct ? "DISTINCT " : "") + paramsSelect + " ";
        jpaql += ClauseFromUtils.generateClauseFrom(classEntity(), clientJpaql.joinFetchs) + " ";
        jpaql += ClauseWhereUtils.generateClauseWhere(classEntity(), clientJpaql.paramFieldValues) + " ";
        jpaql += ClauseOrderByUtils.generateClauseOrderBy(classEntity(), clientJpaql.orderBys);

        TypedQuery<T> query = clientJpaql.getEntityManager().createQuery(jpaql, classReturn);
        setConfiguration(query, classReturn);

        return query;
    }

    private <T> TypedQuery<T> getQuerySelectGroup(Class<T> classReturn) {
        // Example: with alias a, group-bys status and type and one aggregate COUNT(a), the select
        // becomes "new Dto(a.status, a.type, COUNT(a))"; the comma between the two lists is added
        // only when both are non-empty.
        String jpaql = "SELECT new " + classReturn.getName() + "("
                + clientJpaql.groupBys.stream()
                .map(f -> alias() + "." + f).collect(Collectors.joining(", "))
                + ((!clientJpaql.groupBys.isEmpty() && !clientJpaql.aggregates.isEmpty()) ? ", " : "")
                + clientJpaql.aggregates.stream().map(IAggregate::getCommand)
                .collect(Collectors.joining(", ")) + ") ";
        jpaql += ClauseFromUtils.generateClauseFrom(classEntity(), clientJpaql.joinFetchs) + " ";
        jpaql += ClauseWhereUtils.generateClauseWhere(classEntity(), clientJpaql.paramFieldValues) + " ";
        jpaql += ClauseGroupByUtils.generateClauseGroupBy(classEntity(), clientJpaql.groupBys) + " ";
        jpaql += ClauseOrderByUtils.generateClauseOrderBy(classEntity(), clientJpaql.orderBys);

        TypedQuery<T> query = clientJpaql.getEntityManager().createQuery(jpaql, classReturn);
        setConfiguration(query, classReturn);

        return query;
    }

    private String alias() {
        return JpaUtils.aliasEntity(classEntity());
    }

    private Class<E> classEntity() {
        return clientJpaql.getClassEntity();
    }

    /**
     * Called for each query after it is created and before it runs; callers may still override the
     * offset afterwards.
     */
    private void setConfiguration(TypedQuery typedQuery, Class<?> classReturn) {
        // A null or empty graph name sets no graph hint, nor does a query that doesn't return the entity.
        if (classEntity().equals(classReturn) && clientJpaql.entityGraph != null && !clientJpaql.entityGraph.isEmpty()) {
            // A null graph type or FETCH selects the fetchgraph hint; any other type selects
            // loadgraph.
            if (clientJpaql.graphType != null && !EntityGraphType.FETCH.equals(clientJpaql.graphType)) {
                typedQuery.setHint("javax.persistence.loadgraph", clientJpaql.getEntityManager().getEntityGraph(clientJpaql.entityGraph));
            } else {
                typedQuery.setHint("javax.persistence.fetchgraph", clientJpaql.getEntityManager().getEntityGraph(clientJpaql.entityGraph));

            }
        }

        // Caching applies when the client asks for it or when JpaUtils reports the entity class as
        // cached.
        if (clientJpaql.cacheable || JpaUtils.cached(clientJpaql.getClassEntity())) {
            typedQuery = JpaUtils.forceCache(typedQuery);
        }

        // Binds the values collected for the WHERE clause to the query's parameters.
        ValueWhereUtils.addValueParam(typedQuery, clientJpaql.paramFieldValues);
        // Zero or negative offsets and limits leave the provider defaults, so a limit of 0 means
        // no limit rather than no rows.
        if (clientJpaql.firstResult > 0) {
            typedQuery = typedQuery.setFirstResult(clientJpaql.firstResult);
        }
        if (clientJpaql.maxResults > 0) {
            typedQuery = typedQuery.setMaxResults(clientJpaql.maxResults);
        }
    }
}
