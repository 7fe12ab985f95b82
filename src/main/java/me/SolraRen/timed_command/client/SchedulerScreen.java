/*
 * Client screen that lists scheduled tasks and lets the user add, edit or remove them, sending
 * each change to the server through ClientNetworking rather than changing the list locally. The
 * form widgets are built during init and then shown or hidden by flipping their visibility flags.
 * The list, Edit and Remove buttons are hidden while the form is up and shown again when it
 * closes. showingAddForm and editingTaskId together pick the mode: form hidden, creating a task
 * (id -1) or editing one (positive id). The shown tasks are replaced through updateTasks, and
 * status text disappears after a fixed number of render calls.
 */
package me.SolraRen.timed_command.client;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import me.SolraRen.timed_command.ScheduledTask;
import me.SolraRen.timed_command.TimedCommandRegistrar;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class SchedulerScreen extends class_437 {

	/**
	 * Colours are ARGB; only PANEL_COLOR has partial alpha (0xCC), so the dimmed backdrop shows
	 * through the panel.
	 */
	private static final int PANEL_COLOR = 0xCC1A1A2E;
	private static final int HEADER_COLOR = 0xFF16213E;
	private static final int ACCENT_COLOR = 0xFF0F3460;
	private static final int HIGHLIGHT_COLOR = 0xFF533483;
	private static final int TEXT_COLOR = 0xFFE0E0E0;
	private static final int TITLE_COLOR = 0xFF00D4FF;

	/**
	 * Held by reference as given to the constructor or updateTasks; it feeds the list widget and
	 * the schedule count drawn under the list.
	 */
	private List<ScheduledTask> tasks = new ArrayList<>();

	private ScheduleListWidget listWidget;

	private boolean showingAddForm = false;
	/**
	 * Each list grows to at most five fields through its + button. render reads element 0, so
	 * every path that rebuilds these lists leaves at least one field in each.
	 */
	private List<class_342> commandFields = new ArrayList<>();
	private List<class_342> messageFields = new ArrayList<>();
	private class_342 delayField;
	private class_342 repeatField;
	private class_342 dailyTimeField;
	private class_4185 submitButton;
	private class_4185 addCommandFieldBtn;
	private class_4185 addMessageFieldBtn;

	private class_4185 addButton;
	private class_4185 removeButton;
	private class_4185 editButton;
	private class_4185 closeButton;

	/**
	 * -1 means the form creates a new task; submitAddForm treats any value above 0 as the id of
	 * the task being edited.
	 */
	private int editingTaskId = -1;

	private String statusMessage = "";
	private int statusColor = 0xFFFFFF;
	/**
	 * setStatus sets this to 80, and render lowers it by one per call until the message stops
	 * drawing.
	 */
	private int statusTimer = 0;

	public SchedulerScreen(List<ScheduledTask> tasks) {
		super(class_2561.method_43470("Timed Command Scheduler"));
		this.tasks = tasks;
	}

	@Override
	protected void method_25426() {
		super.method_25426();

		// The panel is 400 pixels wide and centred, running from y 30 to 20 above the bottom; with
		// width 854 it spans x 227 to 627.
		int centerX = this.field_22789 / 2;
		int panelLeft = centerX - 200;
		int panelRight = centerX + 200;
		int panelTop = 30;
		int panelBottom = this.field_22790 - 20;

		int listTop = panelTop + 25;
		// Leaves 55 pixels under the list for the button row; with height 480, panelBottom is 460,
		// listTop 55 and listHeight 350.
		int listHeight = panelBottom - 55 - listTop;
		listWidget = new ScheduleListWidget(this.field_22787, 380, listHeight, listTop, 30);
		listWidget.method_46421(panelLeft + 10);
		listWidget.setSchedules(tasks);
		this.method_37063(listWidget);

		// Buttons sit 45 above the panel bottom; offsets 15, 90 and 165 with width 70 leave a
		// 5-pixel gap between them.
		int buttonY = panelBottom - 45;
		int buttonWidth = 70;
		addButton = class_4185.method_46430(class_2561.method_43470("§a+ Add"), btn -> toggleAddForm()).method_46434(panelLeft + 15, buttonY, buttonWidth, 20).method_46431();
		this.method_37063(addButton);

		editButton = class_4185.method_46430(class_2561.method_43470("§e✎ Edit"), btn -> editSelected()).method_46434(panelLeft + 90, buttonY, buttonWidth, 20).method_46431();
		this.method_37063(editButton);

		removeButton = class_4185.method_46430(class_2561.method_43470("§c✕ Remove"), btn -> removeSelected()).method_46434(panelLeft + 165, buttonY, buttonWidth, 20).method_46431();
		this.method_37063(removeButton);

		closeButton = class_4185.method_46430(class_2561.method_43470("Close"), btn -> this.method_25419()).method_46434(panelRight - buttonWidth - 15, buttonY, buttonWidth, 20).method_46431();
		this.method_37063(closeButton);

		// A resize runs init again and builds every widget anew, so an open form is shown again
		// with the text that its old fields held.
		List<class_342> oldCommandFields = new ArrayList<>(commandFields);
		List<class_342> oldMessageFields = new ArrayList<>(messageFields);
		class_342 oldDelay = delayField, oldRepeat = repeatField, oldDaily = dailyTimeField;
		// initAddForm clears both lists and makes one new field in each, so the loops below add a
		// field for each old index after the first before copying its text.
		initAddForm(panelLeft, panelTop);
		if (showingAddForm) {
			int editing = editingTaskId;
			for (int i = 0; i < oldCommandFields.size(); i++) {
				// New fields start at y 0; the updateFormLayout call after the loops gives them
				// their rows.
				if (i > 0) commandFields.add(createField("say Hello World", panelLeft + 110, 0, 260));
				commandFields.get(i).method_1852(oldCommandFields.get(i).method_1882());
			}
			for (int i = 0; i < oldMessageFields.size(); i++) {
				if (i > 0) messageFields.add(createField("§aHello everyone!", panelLeft + 110, 0, 260));
				messageFields.get(i).method_1852(oldMessageFields.get(i).method_1882());
			}
			delayField.method_1852(oldDelay.method_1882());
			repeatField.method_1852(oldRepeat.method_1882());
			dailyTimeField.method_1852(oldDaily.method_1882());
			updateFormLayout(panelTop);
			// Cleared so toggleAddForm takes its show branch and makes the new widgets visible;
			// that branch also resets editingTaskId and the submit label, which the next two lines
			// put back.
			showingAddForm = false;
			toggleAddForm();
			editingTaskId = editing;
			if (editing > 0) submitButton.method_25355(class_2561.method_43470("§e✓ Update Schedule"));
		}
	}

	/**
	 * Every widget starts hidden at y 0, and the final updateFormLayout call assigns the rows.
	 */
	private void initAddForm(int panelLeft, int panelTop) {
		int fieldX = panelLeft + 110;
		int fieldWidth = 260;

		commandFields.clear();
		messageFields.clear();

		addCommandFieldBtn = class_4185.method_46430(class_2561.method_43470("+"), btn -> {
			// Clicks beyond five fields are ignored.
			if (commandFields.size() >= 5) return;
			class_342 f = createField("say Hello World", fieldX, 0, fieldWidth);
			// The new field's visibility follows the form state, so a field added while the form
			// is open appears at once.
			f.field_22764 = showingAddForm;
			commandFields.add(f);
			// Relayout pushes every later row down by 21 pixels.
			updateFormLayout(panelTop);
		}).method_46434(panelLeft + 80, 0, 20, 18).method_46431();
		addCommandFieldBtn.field_22764 = false;
		this.method_37063(addCommandFieldBtn);

		commandFields.add(createField("say Hello World", fieldX, 0, fieldWidth));

		addMessageFieldBtn = class_4185.method_46430(class_2561.method_43470("+"), btn -> {
			if (messageFields.size() >= 5) return;
			class_342 f = createField("§aHello everyone!", fieldX, 0, fieldWidth);
			f.field_22764 = showingAddForm;
			messageFields.add(f);
			updateFormLayout(panelTop);
		}).method_46434(panelLeft + 80, 0, 20, 18).method_46431();
		addMessageFieldBtn.field_22764 = false;
		this.method_37063(addMessageFieldBtn);

		messageFields.add(createField("§aHello everyone!", fieldX, 0, fieldWidth));

		delayField = new class_342(this.field_22793, fieldX, 0, 80, 18, class_2561.method_43470("Delay"));
		delayField.method_1880(16);
		delayField.method_47404(class_2561.method_43470("0s"));
		// Delay starts as "0s", while repeat and daily start empty, which submitAddForm reads as
		// no repeat and not daily.
		delayField.method_1852("0s");
		delayField.field_22764 = false;

		repeatField = new class_342(this.field_22793, fieldX + 90, 0, 80, 18, class_2561.method_43470("Repeat"));
		repeatField.method_1880(16);
		repeatField.method_47404(class_2561.method_43470("0s (none)"));
		repeatField.field_22764 = false;

		dailyTimeField = new class_342(this.field_22793, fieldX + 180, 0, 80, 18, class_2561.method_43470("Daily"));
		// Five characters is the length of HH:mm.
		dailyTimeField.method_1880(5);
		dailyTimeField.method_47404(class_2561.method_43470("HH:mm"));
		dailyTimeField.field_22764 = false;

		this.method_37063(delayField);
		this.method_37063(repeatField);
		this.method_37063(dailyTimeField);

		submitButton = class_4185.method_46430(class_2561.method_43470("§a✓ Create Schedule"), btn -> submitAddForm()).method_46434(panelLeft + 110, 0, fieldWidth, 20).method_46431();
		submitButton.field_22764 = false;
		this.method_37063(submitButton);

		updateFormLayout(panelTop);
	}

	private class_342 createField(String placeholder, int x, int y, int width) {
		class_342 f = new class_342(this.field_22793, x, y, width, 18, class_2561.method_43470("Field"));
		f.method_1880(256);
		f.method_47404(class_2561.method_43470(placeholder));
		f.field_22764 = false;
		this.method_37063(f);
		return f;
	}

	/**
	 * Stacks rows from 30 below panelTop: 21 pixels per field, 4 between sections, 19 before the
	 * delay row (room for the Repeat and Daily labels) and 25 before submit. Each + button takes
	 * the y of its section's first field. With panelTop 30 and one field each: command 60, message
	 * 85, delay row 125, submit 150.
	 */
	private void updateFormLayout(int panelTop) {
		int formTop = panelTop + 30;
		int currentY = formTop;

		addCommandFieldBtn.method_46419(currentY);
		for (class_342 f : commandFields) {
			f.method_46419(currentY);
			currentY += 21;
		}
		currentY += 4;

		addMessageFieldBtn.method_46419(currentY);
		for (class_342 f : messageFields) {
			f.method_46419(currentY);
			currentY += 21;
		}
		currentY += 19;

		int row1Y = currentY;
		delayField.method_46419(row1Y);
		repeatField.method_46419(row1Y);
		dailyTimeField.method_46419(row1Y);
		currentY += 25;

		submitButton.method_46419(currentY);
	}

	/**
	 * The show path sets editingTaskId to -1, so opening the form with Add always creates rather
	 * than edits.
	 */
	private void toggleAddForm() {
		if (showingAddForm) {
			hideAddForm();
		} else {
			showingAddForm = true;
			listWidget.field_22764 = false;
			removeButton.field_22764 = false;
			editButton.field_22764 = false;
			for (class_342 f : commandFields) f.field_22764 = true;
			for (class_342 f : messageFields) f.field_22764 = true;
			addCommandFieldBtn.field_22764 = true;
			addMessageFieldBtn.field_22764 = true;
			submitButton.field_22764 = true;
			delayField.field_22764 = true;
			repeatField.field_22764 = true;
			dailyTimeField.field_22764 = true;
			addButton.method_25355(class_2561.method_43470("§c✕ Cancel"));
			submitButton.method_25355(class_2561.method_43470("§a✓ Create Schedule"));
			editingTaskId = -1;
		}
	}

	/**
	 * Rebuilds the field lists from the selected task's data; with no selection it only sets a
	 * status message.
	 */
	private void editSelected() {
		ScheduledTask selected = listWidget.getSelectedTask();
		if (selected == null) {
			setStatus("§cSelect a schedule to edit", 0xFFFF5555);
			return;
		}
		editingTaskId = selected.getId();
		showingAddForm = true;
		listWidget.field_22764 = false;
		removeButton.field_22764 = false;
		editButton.field_22764 = false;
		addButton.method_25355(class_2561.method_43470("§c✕ Cancel"));
		submitButton.method_25355(class_2561.method_43470("§e✓ Update Schedule"));

		// Clear existing fields
		for (class_342 f : commandFields) this.method_37066(f);
		for (class_342 f : messageFields) this.method_37066(f);
		commandFields.clear();
		messageFields.clear();

		int centerX = this.field_22789 / 2;
		int panelLeft = centerX - 200;
		int fieldX = panelLeft + 110;
		int fieldWidth = 260;

		// Create fields with existing data
		for (String c : selected.getCommands()) {
			class_342 f = createField("say Hello World", fieldX, 0, fieldWidth);
			f.method_1852(c);
			f.field_22764 = true;
			commandFields.add(f);
		}
		// A task with no commands still gets one empty field, keeping render's element-0 read and
		// the layout valid; the same holds for messages below.
		if (commandFields.isEmpty()) {
			class_342 f = createField("say Hello World", fieldX, 0, fieldWidth);
			f.field_22764 = true;
			commandFields.add(f);
		}

		for (String m : selected.getMessages()) {
			class_342 f = createField("§aHello everyone!", fieldX, 0, fieldWidth);
			f.method_1852(m);
			f.field_22764 = true;
			messageFields.add(f);
		}
		if (messageFields.isEmpty()) {
			class_342 f = createField("§aHello everyone!", fieldX, 0, fieldWidth);
			f.field_22764 = true;
			messageFields.add(f);
		}

		// Same fixed top as init and render, so the rows line up with the drawn labels.
		int panelTop = 30;
		updateFormLayout(panelTop);
		// The seconds are written back with an "s" suffix in the form parseTime accepts, e.g. 300
		// becomes "300s". A repeat of 0 is shown empty (none), and daily time is filled only for
		// daily tasks.
		delayField.method_1852(selected.getDelaySeconds() + "s");
		repeatField.method_1852(selected.getRepeatInterval() > 0 ? selected.getRepeatInterval() + "s" : "");
		dailyTimeField.method_1852(selected.isDaily() ? selected.getDailyTime() : "");

		addCommandFieldBtn.field_22764 = true;
		addMessageFieldBtn.field_22764 = true;
		submitButton.field_22764 = true;
		delayField.field_22764 = true;
		repeatField.field_22764 = true;
		dailyTimeField.field_22764 = true;
	}

	/**
	 * Field text is trimmed and blank entries are dropped, so fields "say hi" and "  " give ["say
	 * hi"]. At least one command or message must remain. parseTime returning a negative value is
	 * treated as bad input. An empty delay counts as 0s and an empty repeat as 0.
	 */
	private void submitAddForm() {
		List<String> cmdList = commandFields.stream()
			.map(f -> f.method_1882().trim())
			.filter(s -> !s.isEmpty())
			.collect(Collectors.toList());

		List<String> msgList = messageFields.stream()
			.map(f -> f.method_1882().trim())
			.filter(s -> !s.isEmpty())
			.collect(Collectors.toList());

		if (cmdList.isEmpty() && msgList.isEmpty()) {
			setStatus("§cAt least one command or message is required", 0xFFFF5555);
			return;
		}

		String delayStr = delayField.method_1882().trim();
		String repeatStr = repeatField.method_1882().trim();
		String dailyStr = dailyTimeField.method_1882().trim();

		int delaySec = TimedCommandRegistrar.parseTime(delayStr.isEmpty() ? "0s" : delayStr);
		if (delaySec < 0) {
			setStatus("§cInvalid delay format (use 30s, 5m, 1h)", 0xFFFF5555);
			return;
		}

		int repeatSec = 0;
		if (!repeatStr.isEmpty()) {
			repeatSec = TimedCommandRegistrar.parseTime(repeatStr);
			if (repeatSec < 0) {
				setStatus("§cInvalid repeat format (use 30s, 5m, 1h)", 0xFFFF5555);
				return;
			}
		}

		boolean daily = !dailyStr.isEmpty();
		// Only the shape is checked here (one or two digits, a colon, two digits), so 9:30 passes
		// and 930 does not.
		if (daily && !dailyStr.matches("\\d{1,2}:\\d{2}")) {
			setStatus("§cInvalid daily time (use HH:mm, e.g. 14:00)", 0xFFFF5555);
			return;
		}

		// The local task list is not touched; it changes only when updateTasks is given new tasks.
		if (editingTaskId > 0) {
			ClientNetworking.sendEditSchedule(editingTaskId, cmdList, msgList, delaySec, daily, daily ? dailyStr : null, repeatSec);
			setStatus("§eSchedule updated!", 0xFFFFAA00);
		} else {
			ClientNetworking.sendAddSchedule(cmdList, msgList, delaySec, daily, daily ? dailyStr : null, repeatSec);
			setStatus("§aSchedule sent to server!", 0xFF55FF55);
		}

		// Closing resets the form, so the next Add starts blank.
		hideAddForm();
	}

	/**
	 * Besides restoring the list view, replaces the fields with one blank command field and one
	 * blank message field, resets delay to "0s", clears repeat and daily, and drops any edit in
	 * progress.
	 */
	private void hideAddForm() {
		showingAddForm = false;
		listWidget.field_22764 = true;
		removeButton.field_22764 = true;
		editButton.field_22764 = true;

		for (class_342 f : commandFields) f.field_22764 = false;
		for (class_342 f : messageFields) f.field_22764 = false;
		addCommandFieldBtn.field_22764 = false;
		addMessageFieldBtn.field_22764 = false;
		submitButton.field_22764 = false;
		delayField.field_22764 = false;
		repeatField.field_22764 = false;
		dailyTimeField.field_22764 = false;

		addButton.method_25355(class_2561.method_43470("§a+ Add"));

		// Reset to single empty fields
		for (class_342 f : commandFields) this.method_37066(f);
		for (class_342 f : messageFields) this.method_37066(f);
		commandFields.clear();
		messageFields.clear();
		int panelLeft = this.field_22789 / 2 - 200;
		int fieldX = panelLeft + 110;
		int fieldWidth = 260;
		commandFields.add(createField("say Hello World", fieldX, 0, fieldWidth));
		messageFields.add(createField("§aHello everyone!", fieldX, 0, fieldWidth));
		updateFormLayout(30);
		delayField.method_1852("0s");
		repeatField.method_1852("");
		dailyTimeField.method_1852("");
		editingTaskId = -1;
	}

	/**
	 * Only sends the request; the entry stays in the list until updateTasks supplies a new one.
	 */
	private void removeSelected() {
		ScheduledTask selected = listWidget.getSelectedTask();
		if (selected != null) {
			ClientNetworking.sendRemoveSchedule(selected.getId());
			setStatus("§eRemoving schedule #" + selected.getId() + "...", 0xFFFFAA00);
		} else {
			setStatus("§cSelect a schedule to remove", 0xFFFF5555);
		}
	}

	private void setStatus(String msg, int color) {
		this.statusMessage = msg;
		this.statusColor = color;
		this.statusTimer = 80;
	}

	/**
	 * listWidget is null until init runs; the tasks are still stored, so init passes them to the
	 * list when it builds it.
	 */
	public void updateTasks(List<ScheduledTask> tasks) {
		this.tasks = tasks;
		if (listWidget != null) {
			listWidget.setSchedules(tasks);
		}
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		// Draws the backdrop, the panel with a 1-pixel accent border and a 24-pixel header, then
		// the labels. Labels are placed from the fields' current y, so they follow
		// updateFormLayout. super is called last so the widgets draw over the panel.
		context.method_25294(0, 0, this.field_22789, this.field_22790, 0x88000000);

		int centerX = this.field_22789 / 2;
		int panelLeft = centerX - 200;
		int panelRight = centerX + 200;
		int panelTop = 30;
		int panelBottom = this.field_22790 - 20;

		context.method_25294(panelLeft, panelTop, panelRight, panelBottom, PANEL_COLOR);
		context.method_25294(panelLeft, panelTop, panelRight, panelTop + 1, ACCENT_COLOR);
		context.method_25294(panelLeft, panelBottom - 1, panelRight, panelBottom, ACCENT_COLOR);
		context.method_25294(panelLeft, panelTop, panelLeft + 1, panelBottom, ACCENT_COLOR);
		context.method_25294(panelRight - 1, panelTop, panelRight, panelBottom, ACCENT_COLOR);
		context.method_25294(panelLeft + 1, panelTop + 1, panelRight - 1, panelTop + 24, HEADER_COLOR);

		context.method_27534(this.field_22793, class_2561.method_43470("⏰ Timed Command Scheduler"), centerX, panelTop + 7, TITLE_COLOR);

		if (showingAddForm) {
			int labelX = panelLeft + 15;
			int formTop = panelTop + 30;
			// The shaded box runs from just above the form to 25 below the submit button, so it
			// grows as fields are added.
			context.method_25294(panelLeft + 5, formTop - 5, panelRight - 5, submitButton.method_46427() + 25, 0x60000000);

			context.method_27535(this.field_22793, class_2561.method_43470("Commands:"), labelX, commandFields.get(0).method_46427() + 4, TEXT_COLOR);
			context.method_27535(this.field_22793, class_2561.method_43470("Messages:"), labelX, messageFields.get(0).method_46427() + 4, TEXT_COLOR);
			context.method_27535(this.field_22793, class_2561.method_43470("Delay:"), labelX, delayField.method_46427() + 4, TEXT_COLOR);

			int fieldX = panelLeft + 110;
			// These labels sit 11 pixels above their fields, inside the 19-pixel gap
			// updateFormLayout leaves before that row.
			context.method_27535(this.field_22793, class_2561.method_43470("Repeat:"), fieldX + 90, repeatField.method_46427() - 11, 0xFFAAAAAA);
			context.method_27535(this.field_22793, class_2561.method_43470("Daily:"), fieldX + 180, dailyTimeField.method_46427() - 11, 0xFFAAAAAA);
		}

		if (!showingAddForm) {
			String countStr = tasks.size() + " schedule(s)";
			int closeBtnLeft = closeButton.method_46426();
			// Right-aligned so the text ends 10 pixels left of the Close button.
			context.method_27535(this.field_22793, class_2561.method_43470(countStr), closeBtnLeft - this.field_22793.method_1727(countStr) - 10, panelBottom - 39, 0xFF888888);
		}

		if (statusTimer > 0) {
			// The countdown runs per render call, so how long a status stays visible depends on
			// the frame rate.
			statusTimer--;
			context.method_27534(this.field_22793, class_2561.method_43470(statusMessage), centerX, panelBottom - 15, statusColor);
		}

		super.method_25394(context, mouseX, mouseY, delta);
	}

	@Override
	public boolean method_25404(class_11908 keyInput) {
		// While the form is open, Escape closes only the form and the screen stays; otherwise the
		// default key handling runs.
		if (keyInput.comp_4795() == 256 && showingAddForm) { // ESC
			hideAddForm();
			return true;
		}
		return super.method_25404(keyInput);
	}

	@Override
	public boolean method_25421() {
		return false;
	}
}
