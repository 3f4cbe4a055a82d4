/*
 * Integration tests for the query builder against the "test" persistence unit. persist stores two
 * addresses and four people once; each test then gets a fresh EntityManager, builds queries
 * through person(), and checks results, clause strings, cache statistics and Hibernate filters.
 * The data: Ana 30, tenant 1, Recife; Bia 20, tenant 1, deleted, Recife; Caio 40, tenant 2, Natal;
 * Davi 30, tenant 1, no address.
 */
package br.com.pelveria;

import br.com.pelveria.jpa.api.AliasJpaql;
import br.com.pelveria.jpa.api.ClientJpaql;
import br.com.pelveria.jpa.api.ClientJpaqlBuilder;
import br.com.pelveria.jpa.api.CollectorJpaql;
import br.com.pelveria.jpa.api.IAggregate;
import br.com.pelveria.jpa.api.JoinFetch;
import br.com.pelveria.jpa.param.MapParamValue;
import br.com.pelveria.jpa.param.MapParamValueBuilder;
import br.com.pelveria.jpa.util.ClauseCountUtils;
import br.com.pelveria.jpa.util.ClauseFromUtils;
import br.com.pelveria.jpa.util.EntityManagerFilterUtils;
import br.com.pelveria.util.type.EntityGraphType;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.metamodel.EntityType;

import org.hibernate.SessionFactory;
import org.hibernate.stat.Statistics;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ClientJpaqlTest {

    private static EntityManagerFactory entityManagerFactory;
    private EntityManager entityManager;

    @BeforeAll
    static void persist() {
        // The factory is shared by all tests and built once, before any per-test manager opens.
        entityManagerFactory = Persistence.createEntityManagerFactory("test");
        EntityManager entityManager = entityManagerFactory.createEntityManager();
        entityManager.getTransaction().begin();
        Address recife = new Address("Recife");
        Address natal = new Address("Natal");
        // Davi's null address and Bia's deleted flag let the join and filter tests tell their
        // cases apart.
        Stream.of(recife, natal, new Person("Ana", 30, 1L, false, recife), new Person("Bia", 20, 1L, true, recife),
                new Person("Caio", 40, 2L, false, natal), new Person("Davi", 30, 1L, false, null)).forEach(entityManager::persist);
        entityManager.getTransaction().commit();
        entityManager.close();
    }

    @BeforeEach
    void open() {
        // A new manager per test keeps entities loaded by one test out of the next.
        entityManager = entityManagerFactory.createEntityManager();
    }

    @AfterEach
    void close() {
        entityManager.close();
    }

    private static ClientJpaql<Person> person() {
        return ClientJpaqlBuilder.newInstance(Person.class);
    }

    private static MapParamValue name(String name) {
        return MapParamValue.of("name", name);
    }

    private static List<String> names(Collection<Person> persons) {
        return persons.stream().map(person -> person.name).collect(Collectors.toList());
    }

    /**
     * Asks whether the lazy address was loaded, without triggering the load.
     */
    private boolean addressLoaded(Person person) {
        return entityManagerFactory.getPersistenceUnitUtil().isLoaded(person, "address");
    }

    @Test
    void listFiltersOrdersAndPages() {
        // Tenant 1 in Recife leaves Ana and Bia, and DESC puts Bia first; paging by name then
        // skips Ana and keeps two, giving Bia and Caio.
        ClientJpaql<Person> query = person().distinct().orderBy("name DESC")
                .where(MapParamValueBuilder.newInstance().add("tenantId", 1L).add("address.city", "Recife").build());
        List<Person> persons = query.collect(entityManager).list();
        assertEquals(asList("Bia", "Ana"), names(persons));
        assertEquals(new HashSet<>(persons), query.collect(entityManager).set());
        assertEquals(asList("Bia", "Caio"), names(person().orderBy("name").firstResult(1).maxResults(2).collect(entityManager).list()));
    }

    @Test
    void singleOptionalIsEmptyUnlessOneMatches() {
        assertEquals("Ana", person().where(name("Ana")).collect(entityManager).single().name);
        assertTrue(person().where(name("Ana")).collect(entityManager).singleOptional().isPresent());
        assertFalse(person().where(name("Zoe")).collect(entityManager).singleOptional().isPresent());
        // With four rows and no condition, singleOptional is expected to be empty too, not only
        // when nothing matches.
        assertFalse(person().collect(entityManager).singleOptional().isPresent());
    }

    @Test
    void countAndExists() {
        // Three rows are in tenant 1; the expected 3 rather than 2 shows that count ignores
        // firstResult.
        CollectorJpaql<Person> tenant = person().where(MapParamValue.of("tenantId", 1L)).firstResult(1).collect(entityManager);
        assertEquals(3L, tenant.count());
        assertTrue(tenant.exists());
        assertFalse(person().where(name("Zoe")).collect(entityManager).exists());
    }

    @Test
    void aggregate() {
        IAggregate<Person> min = () -> "MIN(person.age)";
        IAggregate<Person> max = () -> "MAX(person.age)";
        CollectorJpaql<Person> all = person().firstResult(1).collect(entityManager);
        // MIN and MAX age over all four rows are 20 and 40, again unaffected by firstResult; the
        // Dto form gets the same values through its constructor.
        assertArrayEquals(new Object[]{20, 40}, all.aggregate(min, max));
        assertArrayEquals(new Object[]{40}, all.aggregate(max));
        assertEquals(new Dto(20, 40), all.aggregate(Dto.class, min, max));
    }

    @Test
    void projections() {
        EntityType<Person> type = entityManager.getMetamodel().entity(Person.class);
        CollectorJpaql<Person> recife = person().where(MapParamValue.of("address.city", "Recife")).orderBy("name").collect(entityManager);
        List<Dto> expected = asList(new Dto("Ana", 30), new Dto("Bia", 20));
        // Both Recife rows in name order; the three forms name the columns either as strings or as
        // metamodel attributes.
        assertEquals(expected, recife.list(Dto.class, "name", "age"));
        assertEquals(expected, recife.list(Dto.class, type.getSingularAttribute("name"), type.getSingularAttribute("age")));
        assertEquals(new HashSet<>(expected), recife.set(Dto.class, "name", "age"));
    }

    @Test
    void groupBy() {
        // Tenant 1 has three people and tenant 2 has one, so the rows are (1, 3) and (2, 1) in
        // tenantId order.
        CollectorJpaql<Person> byTenant = person().groupBy("tenantId").aggregate(() -> "COUNT(person)").orderBy("tenantId")
                .collect(entityManager);
        List<Dto> expected = asList(new Dto(1L, 3L), new Dto(2L, 1L));
        assertEquals(expected, byTenant.groupByList(Dto.class));
        assertEquals(expected, byTenant.groupBy(Dto.class));
        assertEquals(new HashSet<>(expected), byTenant.groupBySet(Dto.class));
    }

    @Test
    void joinFetch() {
        // The inner fetch drops Davi, who has no address, and loads the others' addresses; the
        // LEFT form keeps all four.
        List<Person> inner = person().joinFetch(JoinFetch.of("address")).orderBy("name").collect(entityManager).list();
        assertEquals(asList("Ana", "Bia", "Caio"), names(inner));
        assertTrue(inner.stream().allMatch(this::addressLoaded));
        assertEquals(4, person().joinFetch(JoinFetch.of(true, null, "address", null)).collect(entityManager).list().size());
        // The explicit aliases "person" and "home" must give the same three rows as the default
        // aliases.
        assertEquals(3, person().joinFetch(JoinFetch.of(false, AliasJpaql.of("person"), "address", AliasJpaql.of("home")))
                .collect(entityManager).list().size());
        assertEquals(3, person().collect(entityManager).list(JoinFetch.of("address")).size());
        assertEquals("Ana", person().where(name("Ana")).collect(entityManager).single(JoinFetch.of("address")).name);
        assertTrue(person().where(name("Ana")).collect(entityManager).singleOptional(JoinFetch.of("address")).isPresent());
    }

    @Test
    void entityGraphLoadsAssociation() {
        // Without a graph, the lazy address stays unloaded.
        assertFalse(addressLoaded(person().where(name("Ana")).collect(entityManager).single()));
        // Clearing makes the next query build new Person instances, so an address loaded earlier
        // cannot carry over.
        entityManager.clear();
        assertTrue(addressLoaded(person().where(name("Ana")).entityGraph("person.address", EntityGraphType.FETCH)
                .collect(entityManager).single()));
        entityManager.clear();
        assertTrue(addressLoaded(person().where(name("Ana")).entityGraph("person.address", EntityGraphType.LOAD)
                .collect(entityManager).single()));
        entityManager.clear();
        // list with a graph name is expected to load the address as well.
        assertTrue(addressLoaded(person().where(name("Ana")).collect(entityManager).list("person.address").get(0)));
        // A count over all four rows still works with a graph set.
        assertEquals(4L, person().entityGraph("person.address", EntityGraphType.FETCH).collect(entityManager).count());
    }

    @Test
    void cacheablePutsQueryInCache() {
        Statistics statistics = entityManagerFactory.unwrap(SessionFactory.class).getStatistics();
        statistics.clear();
        person().collect(entityManager).list();
        assertEquals(0, statistics.getQueryCachePutCount());
        // Person has no @Cacheable, so only the explicit cacheable() call puts a query in the
        // cache; Address is cached by its annotation alone.
        person().cacheable().collect(entityManager).list();
        assertEquals(1, statistics.getQueryCachePutCount());
        ClientJpaqlBuilder.newInstance(Address.class).collect(entityManager).list();
        assertEquals(2, statistics.getQueryCachePutCount());
    }

    @Test
    void clauseHelpers() {
        assertEquals("SELECT COUNT(DISTINCT person)", ClauseCountUtils.generateClauseSelectCount(Person.class));
        assertEquals("SELECT COUNT(DISTINCT p)", ClauseCountUtils.generateClauseSelectCount("p"));
        assertEquals("SELECT COUNT(*)", ClauseCountUtils.generateClauseSelectCount());
        // A null from alias defaults to the entity alias and a null new alias to the field path
        // without dots, so address.city becomes addresscity.
        assertEquals("FROM Person person LEFT JOIN FETCH person.address.city addresscity JOIN FETCH p.address a",
                ClauseFromUtils.generateClauseFrom(Person.class, JoinFetch.of(true, null, "address.city", null),
                        JoinFetch.of(false, AliasJpaql.of("p"), "address", AliasJpaql.of("a"))));
        // The boolean decides whether joins of the fields marked @PelveRiaJoinFetch carry FETCH;
        // the fetch form also runs as a query returning all four rows.
        assertEquals("FROM Person person LEFT JOIN  person.address address ", ClauseFromUtils.generateClauseFrom(Person.class, false));
        String from = ClauseFromUtils.generateClauseFrom(Person.class, true);
        assertEquals("FROM Person person LEFT JOIN FETCH person.address address ", from);
        assertEquals(4, entityManager.createQuery("SELECT person " + from, Person.class).getResultList().size());
    }

    @Test
    void filtersKeepTenantRowsNotDeleted() {
        // Enables the Hibernate filters with tenant 1 as the supplied id: Bia is deleted and Caio
        // is tenant 2, which leaves Ana and Davi.
        EntityManagerFilterUtils.addFilters(entityManager, () -> 1L);
        assertEquals(asList("Ana", "Davi"), names(person().orderBy("name").collect(entityManager).list()));
    }
}
