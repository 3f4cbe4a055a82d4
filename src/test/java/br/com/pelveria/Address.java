/*
 * Test entity for a person's address; its @Cacheable makes JpaUtils.cached true, and the tests
 * expect its queries cached without cacheable().
 */
package br.com.pelveria;

import br.com.pelveria.model.IBaseEntity;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
@Cacheable
public class Address implements IBaseEntity {

    @Id
    @GeneratedValue
    public Long id;
    public String city;

    protected Address() {
    }

    public Address(String city) {
        this.city = city;
    }
}
