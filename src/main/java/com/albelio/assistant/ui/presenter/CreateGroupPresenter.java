/*
 * Binds a CreateGroupView to the base presenter and adds no requests.
 */
package com.albelio.assistant.ui.presenter;

import com.albelio.assistant.ui.base.BasePresenter;
import com.albelio.assistant.ui.view.CreateGroupView;

public class CreateGroupPresenter extends BasePresenter<CreateGroupView> {

}
