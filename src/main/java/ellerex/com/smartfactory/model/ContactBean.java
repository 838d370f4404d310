package ellerex.com.smartfactory.model;

/**
 * A friend object of data.lists[i].friend (ContactsManager). No property of it is read yet.
 */
public class ContactBean {
}
