/*
 * Persists four people and runs one query for tenant 1 in Recife, ordered by name descending,
 * printing each match and the count.
 */
package br.com.pelveria;

import br.com.pelveria.jpa.api.ClientJpaqlBuilder;
import br.com.pelveria.jpa.api.CollectorJpaql;
import br.com.pelveria.jpa.param.MapParamValueBuilder;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;

public class Example {

    public static void main(String[] args) {
        EntityManager entityManager = Persistence.createEntityManagerFactory("test").createEntityManager();
        // Persisting needs an active transaction, and the commit writes the rows before the query
        // runs.
        entityManager.getTransaction().begin();
        Address recife = new Address("Recife");
        entityManager.persist(recife);
        entityManager.persist(new Person("Ana", 30, 1L, false, recife));
        entityManager.persist(new Person("Bia", 20, 1L, false, recife));
        entityManager.persist(new Person("Caio", 40, 2L, false, recife));
        entityManager.persist(new Person("Davi", 50, 1L, false, null));
        entityManager.getTransaction().commit();

        // Only Ana and Bia match: Caio is tenant 2 and Davi has no address. So it prints "Bia,
        // 20", then "Ana, 30", then count 2.
        CollectorJpaql<Person> collector = ClientJpaqlBuilder.newInstance(Person.class)
                .where(MapParamValueBuilder.newInstance().add("tenantId", 1L).add("address.city", "Recife").build())
                .orderBy("name DESC")
                .collect(entityManager);
        collector.list().forEach(person -> System.out.println(person.name + ", " + person.age));
        System.out.println("count: " + collector.count());
        entityManager.getEntityManagerFactory().close();
    }
}
