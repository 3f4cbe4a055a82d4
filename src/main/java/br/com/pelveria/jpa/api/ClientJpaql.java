/*
 * Holds the settings of one entity query as a fluent builder: each call stores or appends to a
 * package-private field and returns this same instance. collect then binds an EntityManager and
 * wraps the instance in a CollectorJpaql, which reads those fields to build and run the JPQL. The
 * settings may be given in any order before collect.
 */
package br.com.pelveria.jpa.api;

import br.com.pelveria.jpa.param.MapParamValue;
import br.com.pelveria.model.IBaseEntity;
import br.com.pelveria.util.type.EntityGraphType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;

/**
 * Query state that CollectorJpaql reads; collect hands it on with the EntityManager to run it.
 */
public final class ClientJpaql<E extends IBaseEntity> {

    private Class<E> classEntity;
    private EntityManager entityManager;

    /**
     * Package-private so CollectorJpaql, in the same package, reads them directly; firstResult and
     * maxResults stay 0 unless set.
     */
    String entityGraph;
    EntityGraphType graphType;
    List<JoinFetch> joinFetchs = new ArrayList<>();
    boolean distinct;
    boolean cacheable;
    MapParamValue paramFieldValues = new MapParamValue();
    List<String> orderBys = new ArrayList<>();
    List<String> groupBys = new ArrayList<>();
    List<IAggregate<? super E>> aggregates = new ArrayList<>();
    int firstResult;
    int maxResults;

    ClientJpaql(Class<E> classEntity) {
        this.classEntity = classEntity;
    }

    /**
     * Adds to the conditions already given, so two where calls combine into one AND list in the
     * WHERE clause.
     */
    public ClientJpaql<E> where(MapParamValue mapParamValue) {
        paramFieldValues.putAll(mapParamValue);
        return this;
    }

    /**
     * Entries keep call order and are later prefixed with the entity alias, so "name DESC" on
     * Person becomes "person.name DESC".
     */
    public ClientJpaql<E> orderBy(String... fields) {
        orderBys.addAll(Arrays.asList(fields));
        return this;
    }

    public ClientJpaql<E> groupBy(String... fields) {
        groupBys.addAll(Arrays.asList(fields));
        return this;
    }

    public ClientJpaql<E> aggregate(IAggregate<? super E>... aggregateCommands) {
        aggregates.addAll(Arrays.asList(aggregateCommands));
        return this;
    }

    public ClientJpaql<E> joinFetch(JoinFetch<E>... joinFetches) {
        joinFetchs.addAll(Arrays.asList(joinFetches));
        return this;
    }

    public ClientJpaql<E> distinct() {
        distinct = true;
        return this;
    }

    public ClientJpaql<E> cacheable() {
        cacheable = true;
        return this;
    }

    public ClientJpaql<E> entityGraph(String entityGraph, EntityGraphType graphType) {
        this.entityGraph = entityGraph;
        this.graphType = graphType;
        return this;
    }

    public ClientJpaql<E> firstResult(int firstResult) {
        this.firstResult = firstResult;
        return this;
    }

    public ClientJpaql<E> maxResults(int maxResults) {
        this.maxResults = maxResults;
        return this;
    }

    /**
     * Each call overwrites the stored EntityManager, so getEntityManager returns the one passed
     * last.
     */
    public CollectorJpaql<E> collect(EntityManager entityManager) {
        this.entityManager = entityManager;
        return new CollectorJpaql<>(this);
    }

    public Class<E> getClassEntity() {
        return classEntity;
    }

    public EntityManager getEntityManager() {
        return entityManager;
    }
}
