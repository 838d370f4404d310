/*
 * Lets the user pick contacts from the application's contact list and returns the choice to the
 * caller. Contacts whose usernames arrive in the "exclude" intent extra are left out. Each
 * remaining contact gets an index character from the first character of its name, and the list is
 * sorted by that character before going to ContactAdapter. The side bar and the list are linked
 * both ways: scrolling highlights the letter of the first visible row, and touching a letter jumps
 * to its first row, while the search box filters the adapter. The title's right button returns the
 * selected contacts under "selectedContacts" with RESULT_OK.
 */
package ellerex.com.smartfactory.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import ellerex.com.smartfactory.BaseApplication;
import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.adapter.ContactAdapter;
import ellerex.com.smartfactory.model.NameUsernameBean;
import ellerex.com.smartfactory.model.SortContactBean;
import ellerex.com.smartfactory.utils.CharacterParser;
import ellerex.com.smartfactory.view.SideBar;
import ellerex.com.smartfactory.view.TitleView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SelectContactsActivity extends BaseActivity {
    @ViewInject(id = R.id.title_view)
    TitleView titleView;
    @ViewInject(id = R.id.list_view)
    ListView listView;
    @ViewInject(id = R.id.side_bar)
    SideBar sideBar;//sidebar
    @ViewInject(id = R.id.index_hint_tv)
    TextView indexHintText;//sidebar索引提示
    @ViewInject(id = R.id.search_edit_text)
    EditText searchEditText;
    @ViewInject(id = R.id.empty_view)
    View emptyView;

    private ContactAdapter contactsAdapter;
    /**
     * Usernames from the "exclude" extra; null when the caller sent none, in which case no contact
     * is removed.
     */
    private List<String> excludedUsernames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contacts);
        FinalActivity.initInjectedView(this);
        initContacts();
    }

    private void initContacts() {
        titleView.setLeftBtnVisible(true);
        titleView.setTitle("选择好友");
        titleView.setRightBtnVisible(true);
        titleView.setRightBtnResource(R.drawable.ic_ok_selector);
        titleView.setOnRightBtnClickListener(okClickListener);
        sideBar.setOnFingerMoveListener(sideBarListener);
        searchEditText.addTextChangedListener(searchTextWatcher);
        excludedUsernames = getIntent().getStringArrayListExtra("exclude");
        List<SortContactBean> data = new ArrayList<>();
        List<NameUsernameBean> names = BaseApplication.getInstance().getContacts();
        // With no contacts the adapter is never created, so the search and OK handlers check for a
        // null adapter, and the scroll listener is not registered at all.
        if (names == null || names.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            if (excludedUsernames != null) {
                // The excluded contacts are removed from a copy: the list returned by getContacts
                // stays whole, and its own iterator cannot remove.
                names = new ArrayList<>(names);
                Iterator<NameUsernameBean> iterator = names.iterator();
                while (iterator.hasNext()) {
                    NameUsernameBean bean = iterator.next();
                    String username = bean.getUsername();
                    if (excludedUsernames.contains(username)) {
                        iterator.remove();
                    }
                }
            }
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            char firstLetter;//一级标题
            for (int i = 0; i < names.size(); i++) {
                NameUsernameBean nameUsernameBean = names.get(i);
                String name = nameUsernameBean.getName();
                String username = nameUsernameBean.getUsername();
                // Every name must be non-empty or charAt throws. A lowercase ASCII letter minus 32
                // gives its uppercase form, so 'm' (109) becomes 'M' (77). A Chinese character
                // takes the first letter of its pinyin, uppercased the same way, so that spelling
                // must start with a lowercase letter. Any other character, such as a digit, is
                // used as it is.
                char c = name.charAt(0);//第一个字
                if (c >= 'a' && c <= 'z') {
                    firstLetter = (char) (c - 32);
                } else if (c >= 'A' && c <= 'Z') {
                    firstLetter = c;
                } else {
                    if (CharacterParser.isChineseCharacter(c)) {
                        String pinyin = CharacterParser.getPinYinSpelling(c);
                        firstLetter = (char) (pinyin.charAt(0) - 32);
                    } else {
                        firstLetter = c;
                    }
                }
                SortContactBean bean = new SortContactBean();
                bean.setName(name);
                bean.setUsername(username);
                bean.setFirstLetter(firstLetter);
                data.add(bean);
            }
            // Collections.sort is stable, so contacts sharing an index character keep the order
            // getContacts gave them.
            Collections.sort(data, contactComparator);//排序
            contactsAdapter = new ContactAdapter(this, data, R.layout.contacts_list_item);
            listView.setAdapter(contactsAdapter);
            listView.setOnScrollListener(scrollListener);
        }
    }

    /**
     * Always finishes with RESULT_OK. When there were no contacts the adapter is null and the
     * result intent carries no extra; otherwise it always holds a list, empty if nothing was
     * ticked.
     */
    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            if (contactsAdapter != null) {
                List<SortContactBean> contactList = contactsAdapter.getSelectedContacts();
                if (contactList != null && contactList.size() > 0) {
                    // The adapter's list is put as a Serializable, so its runtime type must
                    // implement Serializable or the cast throws.
                    intent.putExtra("selectedContacts", (Serializable) contactList);
                } else {
                    intent.putExtra("selectedContacts", new ArrayList<SortContactBean>());
                }
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (contactsAdapter == null) {
                return;
            }
            // Clearing the box restores the full list; any other text is passed to the adapter's
            // filter.
            if (s == null || s.length() <= 0) {
                contactsAdapter.resetFilter();
            } else {
                contactsAdapter.filter(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Registered only after the adapter exists, so contactsAdapter is not checked for null here.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 获取第一项应该对应的SideBar中的字母位置
            int section = contactsAdapter.getSectionForPosition(firstVisibleItem);
            // Sections 0 to 25 are highlighted one slot down, at side bar items 1 to 26, while
            // section 26 maps to item 0. For example, section 2 highlights item 3.
            if (section == 26) {
                sideBar.highlightItem(0);
            } else {
                sideBar.highlightItem(section + 1);
            }
        }
    };

    private SideBar.FingerMoveListener sideBarListener = new SideBar.FingerMoveListener() {

        @Override
        public void onLetterSelected(String character) {
            indexHintText.setVisibility(View.VISIBLE);
            indexHintText.setText(character);
            // '#' jumps to the top of the list without a section lookup.
            if ("#".equals(character)) {
                listView.setSelection(0);//第一个
            } else if (contactsAdapter != null) {
                // The letter's char code minus 65 gives its section, e.g. "C" is 67, so section 2.
                int section = character.toCharArray()[0];
                int pos = contactsAdapter.getPositionForSection(section - 65);//接数字表示字母列表，在每组中得位置
                listView.setSelection(pos);
            }
        }

        @Override
        public void onFingerUp() {
            indexHintText.setVisibility(View.GONE);
        }
    };

    /**
     * Orders by index character only, and equal characters compare as 0. Apart from '#',
     * characters follow char code order, so '3' (51) sorts before 'A' (65), and anything above 'Z'
     * (90) sorts after it.
     */
    private Comparator<SortContactBean> contactComparator = new Comparator<SortContactBean>() {
        public int compare(SortContactBean arg0, SortContactBean arg1) {
            int flag;
            if (arg0.getFirstLetter() == arg1.getFirstLetter()) {
                flag = 0;
            } else if ('#' == arg1.getFirstLetter()) {//# 排在最后
                flag = -1;
            } else if ('#' == arg0.getFirstLetter()) {
                flag = 1;
            } else {
                // The equal case is handled above, so this test only decides strict order and
                // never returns 0.
                if (arg0.getFirstLetter() <= arg1.getFirstLetter()) {
                    flag = -1;
                } else {
                    flag = 1;
                }
            }
            return flag;
        }
    };
}
