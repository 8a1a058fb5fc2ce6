package backend;

/**
 * <p>The one mapped class of the example and the tests: a row with an id and a name.</p>
 */
public class Item {

	private Long id;
	private String name;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
