/*
 * Test entity queried in the tests, with a lazy optional address, a named graph that loads it, and
 * two Hibernate filters that keep one tenant's rows that are not deleted.
 */
package br.com.pelveria;

import br.com.pelveria.annotation.PelveRiaJoinFetch;
import br.com.pelveria.model.IBaseEntity;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedAttributeNode;
import javax.persistence.NamedEntityGraph;

import org.hibernate.annotations.Filter;
import org.hibernate.annotations.FilterDef;
import org.hibernate.annotations.ParamDef;

@Entity
@NamedEntityGraph(name = "person.address", attributeNodes = @NamedAttributeNode("address"))
@FilterDef(name = "tenant", parameters = @ParamDef(name = "tenantId", type = "long"))
@FilterDef(name = "exclusionLogic")
@Filter(name = "tenant", condition = "tenantId = :tenantId")
@Filter(name = "exclusionLogic", condition = "deleted = false")
public class Person implements IBaseEntity {

    @Id
    @GeneratedValue
    public Long id;
    public String name;
    public Integer age;
    /**
     * Compared by the tenant filter's condition tenantId = :tenantId.
     */
    public Long tenantId;
    public boolean deleted;

    @PelveRiaJoinFetch
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(nullable = true)
    public Address address;

    protected Person() {
    }

    public Person(String name, Integer age, Long tenantId, boolean deleted, Address address) {
        this.name = name;
        this.age = age;
        this.tenantId = tenantId;
        this.deleted = deleted;
        this.address = address;
    }
}
