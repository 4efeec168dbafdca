/*
 * Client screen for a custom container that reuses the anvil frame and adds two side panels: on
 * the left the enchantments being edited on the input item, on the right every registered
 * enchantment, filtered by a search box. containerTick watches the input slot and rebuilds the
 * left list and the name box whenever that stack changes. Clicks, Enter in the level box and
 * typing in the name box then change local state and send a rename or modify packet to the server.
 * tempEnchantments and currentEnchantmentEntries are updated together on every edit path. The
 * left-panel buttons, adding from the right list and editing the name all depend on the mafish
 * slot holding an item. Drawing and hit testing compute the same panel geometry separately, so any
 * layout change has to be made in both places.
 */
package cn.fenrino.mafishaimod.gui;

import cn.fenrino.mafishaimod.network.packet.EnchantmentModifyC2SPacket;
import cn.fenrino.mafishaimod.network.packet.ItemRenameC2SPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Container screen bound to EnchantmentTableMenu; besides the inherited slot rendering it owns
 * three edit boxes and the scroll, selection and edit state for both side panels.
 */
public class EnchantmentTableScreen extends AbstractContainerScreen<EnchantmentTableMenu> {
    /**
     * Full anvil background sheet; renderBg blits the top-left 176x166 area of this 256x256
     * texture.
     */
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/anvil.png");
    /**
     * Sprites for the name field; renderBg picks the disabled one while the input slot is empty.
     */
    private static final Identifier TEXT_FIELD_SPRITE = Identifier.withDefaultNamespace("container/anvil/text_field");
    private static final Identifier TEXT_FIELD_DISABLED_SPRITE = Identifier.withDefaultNamespace("container/anvil/text_field_disabled");
    
    /**
     * Rename field over the anvil text area; key presses and characters it accepts send its whole
     * current text to the server.
     */
    private EditBox nameEditBox;
    /**
     * One shared box for typing a level; mouseClicked moves it onto whichever row is being edited,
     * and it stays hidden otherwise.
     */
    private EditBox levelEditBox;
    
    // 当前正在编辑等级的词条索引
    private int editingEntryIndex = -1;
    
    // 临时附魔数据
    private ItemEnchantments.Mutable tempEnchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
    
    // 当前输入物品的附魔词条列表（用于显示）
    private List<EnchantmentEntry> currentEnchantmentEntries = new ArrayList<>();
    /**
     * Index of the first left-panel entry shown; mouseScrolled keeps it between 0 and size minus
     * VISIBLE_ENTRIES, and loadEnchantmentsFromInput resets it to 0.
     */
    private int currentScrollOffset = 0;
    
    // 当前词条显示参数
    private static final int VISIBLE_ENTRIES = 4;
    /**
     * Row pitch of the left panel; 4 rows of 26 take 104 of the 110-pixel content area.
     */
    private static final int ENTRY_HEIGHT = 26;
    
    // 可用附魔相关
    private List<EnchantmentDisplayEntry> availableEnchantments = new ArrayList<>();
    /**
     * Subset of availableEnchantments matching the search; selectedAvailableIndex and
     * availableScrollOffset index into this list, not the full one.
     */
    private List<EnchantmentDisplayEntry> filteredEnchantments = new ArrayList<>();
    /**
     * First visible row of the filtered list; reset to 0 whenever the query text changes.
     */
    private int availableScrollOffset = 0;
    /**
     * 5 rows at a 20-pixel pitch; the right content area is 95 pixels high, so the scissor clips
     * the lower part of the fifth row.
     */
    private static final int AVAILABLE_VISIBLE = 5;
    private static final int AVAILABLE_ENTRY_HEIGHT = 20;
    /**
     * -1 means nothing selected; a second click on the selected row adds that enchantment to the
     * left list.
     */
    private int selectedAvailableIndex = -1;
    
    // 搜索框
    private EditBox searchEditBox;
    /**
     * Untrimmed text of the search box; filterEnchantments trims it, but the result counter shows
     * whenever it is non-empty, so a query of only spaces shows a full count such as 40/40.
     */
    private String lastSearchQuery = "";

    // 用于检测输入槽物品变化
    private ItemStack lastInputItem = ItemStack.EMPTY;
    /**
     * Copy of the last seen mafish-slot stack; when it stops matching, containerTick only
     * refreshes whether the name box is editable.
     */
    private ItemStack lastMafishItem = ItemStack.EMPTY;

    /**
     * One editable row of the left panel; the buttons and level box change level in place, while
     * the holder and cap are fixed when the row is built.
     */
    private static class EnchantmentEntry {
        final Holder<Enchantment> enchantment;
        int level;
        final int maxLevel;
        final boolean isCreative;
        
        EnchantmentEntry(Holder<Enchantment> enchantment, int level, boolean isCreative) {
            this.enchantment = enchantment;
            this.level = level;
            this.isCreative = isCreative;
            // The cap is chosen once: 255 for a player with infinite materials, otherwise the
            // enchantment's own max level, e.g. 5 for one whose max is 5. It is not recomputed if
            // the game mode changes while the row exists.
            this.maxLevel = isCreative ? 255 : enchantment.value().getMaxLevel();
        }
        
        Component getDisplayName() {
            // Name plus level as the game formats it; renderEnchantmentEntry takes its plain
            // string and truncates it to fit the row.
            return Enchantment.getFullname(this.enchantment, this.level);
        }
    }

    /**
     * Sets the anvil-sized frame before init runs, because AbstractContainerScreen centres leftPos
     * and topPos from imageWidth and imageHeight.
     */
    public EnchantmentTableScreen(EnchantmentTableMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // 设置高度，与铁砧相同
        this.imageHeight = 166;
        // Puts the inventory label 94 pixels above the bottom: 166 - 94 = 72.
        this.inventoryLabelY = this.imageHeight - 94;
        this.imageWidth = 176;
    }

    @Override
    protected void init() {
        // super.init recomputes leftPos and topPos, so every widget position below must be
        // computed after it.
        super.init();
        
        // 重新计算标题位置
        this.titleLabelX = (this.imageWidth - this.font.width(this.title)) / 2;
        
        // 使用铁砧的名称输入框位置
        int nameBoxWidth = 103;
        // Widget coordinates are absolute screen positions, so every box is placed as an offset
        // from the frame's corner.
        int left = this.leftPos;
        int top = this.topPos;
        // init runs again on a resize; the name typed so far is carried over from the old box.
        String name = this.nameEditBox == null ? "" : this.nameEditBox.getValue();
        // The box sits 3 pixels right of and 4 below the text-field sprite renderBg draws at
        // 59,20, so the borderless text lands inside the sprite.
        this.nameEditBox = new EditBox(this.font, left + 62, top + 24, nameBoxWidth, 12, Component.translatable("container.repair"));
        this.nameEditBox.setTextColor(-1);
        this.nameEditBox.setTextColorUneditable(-1);
        this.nameEditBox.setBordered(false);
        this.nameEditBox.setMaxLength(EnchantmentTableMenu.MAX_NAME_LENGTH);
        this.nameEditBox.setValue(name);
        // Editable only with both an input item and a mafish; containerTick updates this as either
        // slot changes.
        this.nameEditBox.setEditable(!this.menu.getInputItem().isEmpty() && hasMafish());
        this.addRenderableWidget(this.nameEditBox);
        
        // 创建等级编辑输入框（初始隐藏）
        this.levelEditBox = new EditBox(this.font, 0, 0, 30, 12, Component.literal(""));
        this.levelEditBox.setTextColor(-1);
        this.levelEditBox.setTextColorUneditable(-1);
        this.levelEditBox.setBordered(true);
        // Three digits allow typing up to 999; confirmLevelEdit rejects anything above the row's
        // cap.
        this.levelEditBox.setMaxLength(3);
        this.levelEditBox.setVisible(false);
        // The filter admits only digit strings and at most three characters fit, so
        // Integer.parseInt in confirmLevelEdit can fail only when the box is empty.
        this.levelEditBox.setFilter(s -> s.isEmpty() || s.matches("\\d+"));
        this.addRenderableWidget(this.levelEditBox);
        
        // 创建搜索框（右侧面板，与左侧面板对齐）
        int searchBoxX = left + this.imageWidth + 8;
        int searchBoxY = top + 23;
        this.searchEditBox = new EditBox(this.font, searchBoxX, searchBoxY, 95 - 11, 12, Component.literal("搜索..."));
        this.searchEditBox.setCanLoseFocus(true);
        this.searchEditBox.setTextColor(-1);
        this.searchEditBox.setTextColorUneditable(0xFF808080);
        this.searchEditBox.setBordered(false);
        this.searchEditBox.setMaxLength(50);
        // Keeps showing the query the list is still filtered by when init runs again.
        this.searchEditBox.setValue(this.lastSearchQuery);
        this.searchEditBox.setHint(Component.literal("搜索/拼音...").withStyle(s -> s.withColor(0x808080)));  // 支持拼音搜索
        // The responder is attached after setValue, so restoring the old query does not run it;
        // loadAvailableEnchantments below applies the filter instead.
        this.searchEditBox.setResponder(this::onSearchQueryChanged);
        this.addRenderableWidget(this.searchEditBox);
        
        // 设置焦点获取行为
        this.nameEditBox.setCanLoseFocus(true);
        
        // 加载可用附魔
        loadAvailableEnchantments();
    }
    
    /**
     * Rebuilds the full list from the client level's enchantment registry, sorts it, then
     * reapplies the current filter. Each entry keeps the registry key and the level-1 display
     * name, which sorting and searching both compare against. With no client level the list stays
     * empty, and so does the filtered list.
     */
    private void loadAvailableEnchantments() {
        // Cleared first because init can run several times on the same screen instance, e.g. after
        // a window resize.
        this.availableEnchantments.clear();
        
        // 从客户端世界注册表获取附魔列表
        var mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.level != null) {
            var registry = mc.level.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT);
            for (var id : registry.keySet()) {
                // Keys that do not resolve to a holder are skipped rather than added with a
                // missing value.
                registry.get(id).ifPresent(holder -> {
                    var name = Enchantment.getFullname(holder, 1);
                    availableEnchantments.add(new EnchantmentDisplayEntry(id, name));
                });
            }
            // 排序：本模组的附魔排在前面，其余按名称排序
            availableEnchantments.sort((e1, e2) -> {
                boolean isMod1 = e1.id().getNamespace().equals("mafishaimod");
                boolean isMod2 = e2.id().getNamespace().equals("mafishaimod");
                if (isMod1 && !isMod2) return -1;
                if (!isMod1 && isMod2) return 1;
                return e1.displayName().getString().compareTo(e2.displayName().getString());
            });
        }
        
        // Runs even without a level so the filtered list is rebuilt from the now-empty source.
        filterEnchantments();
    }
    
    /**
     * Responder for the search box, called with the box's full text after each change.
     */
    private void onSearchQueryChanged(String query) {
        // 只有当查询内容真正改变时才执行
        if (!query.equals(lastSearchQuery)) {
            lastSearchQuery = query;
            filterEnchantments();
            // 重置滚动和选择
            availableScrollOffset = 0;
            selectedAvailableIndex = -1;
        }
    }
    
    /**
     * Rebuilds filteredEnchantments from availableEnchantments in their sorted order, so results
     * keep the mod-first ordering.
     */
    private void filterEnchantments() {
        this.filteredEnchantments.clear();
        // Trimming means a query of only spaces shows every enchantment.
        String query = lastSearchQuery.trim();
        
        if (query.isEmpty()) {
            // 无搜索词时显示所有附魔
            this.filteredEnchantments.addAll(this.availableEnchantments);
        } else {
            // 使用拼音工具进行匹配
            for (EnchantmentDisplayEntry entry : this.availableEnchantments) {
                String displayName = entry.displayName().getString();
                // 使用 PinyinHelper 进行匹配
                if (cn.fenrino.mafishaimod.util.PinyinHelper.matches(displayName, query)) {
                    this.filteredEnchantments.add(entry);
                }
            }
        }
    }
    
    /**
     * Runs once per client tick and polls the input and mafish slots for changes.
     */
    @Override
    public void containerTick() {
        super.containerTick();
        
        // 检测输入槽物品变化
        ItemStack currentInput = menu.getInputItem();
        // ItemStack.matches compares item, count and components, so a changed enchantment or name
        // on the same item also counts as a new input.
        if (!ItemStack.matches(currentInput, lastInputItem)) {
            // 输入槽物品发生变化，重新从物品读取附魔
            lastInputItem = currentInput.copy();
            // Reloading discards local level edits and rebuilds both the row list and
            // tempEnchantments.
            loadEnchantmentsFromInput();
            
            // 重置名称输入框
            if (!currentInput.isEmpty()) {
                // Replaces any name typed so far with the new stack's hover name, which is its
                // custom name if it has one.
                nameEditBox.setValue(currentInput.getHoverName().getString());
                nameEditBox.setEditable(hasMafish());
            } else {
                nameEditBox.setValue("");
                nameEditBox.setEditable(false);
            }
        }
        
        // 检测 mafish 槽物品变化
        ItemStack currentMafish = menu.getContainer().getItem(EnchantmentTableMenu.MAFISH_SLOT);
        // Only the name box's editability follows this slot; the left and right panels check
        // hasMafish at click time instead.
        if (!ItemStack.matches(currentMafish, lastMafishItem)) {
            lastMafishItem = currentMafish.copy();
            // 更新名称输入框可编辑性
            if (!currentInput.isEmpty()) {
                nameEditBox.setEditable(hasMafish());
            }
        }
    }
    
    /**
     * True when the mafish slot holds any item of any count; gates renaming, every left-panel
     * button, adding from the right list, and which message renderLabels shows.
     */
    private boolean hasMafish() {
        return menu.getSlot(EnchantmentTableMenu.MAFISH_SLOT).hasItem();
    }
    
    /**
     * Fills currentEnchantmentEntries and tempEnchantments from the menu's server-synced map, or
     * from the item itself if that map is empty. Both are rebuilt from the same source, so every
     * row has a matching key in tempEnchantments.
     */
    private void loadEnchantmentsFromInput() {
        ItemStack input = menu.getInputItem();
        
        // 清空当前列表
        currentEnchantmentEntries.clear();
        currentScrollOffset = 0;
        
        // Items that cannot hold enchantments get an empty list, leaving the left panel with
        // nothing to edit.
        if (input.isEmpty() || !EnchantmentHelper.canStoreEnchantments(input)) {
            tempEnchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
            return;
        }
        
        // 从服务器同步的临时附魔构建
        Map<Holder<Enchantment>, Integer> serverTempEnchants = menu.getTempEnchantments();
        tempEnchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        
        // 检查是否是创造模式
        boolean isCreative = Minecraft.getInstance().player != null && 
                             Minecraft.getInstance().player.hasInfiniteMaterials();
        
        if (serverTempEnchants.isEmpty()) {
            // 如果服务器没有数据，从物品本身读取
            var enchantments = EnchantmentHelper.getEnchantmentsForCrafting(input);
            for (var entry : enchantments.entrySet()) {
                tempEnchantments.set(entry.getKey(), entry.getIntValue());
                currentEnchantmentEntries.add(new EnchantmentEntry(entry.getKey(), entry.getIntValue(), isCreative));
            }
        } else {
            // 使用服务器同步的临时附魔
            for (var entry : serverTempEnchants.entrySet()) {
                tempEnchantments.set(entry.getKey(), entry.getValue());
                currentEnchantmentEntries.add(new EnchantmentEntry(entry.getKey(), entry.getValue(), isCreative));
            }
        }
    }

    /**
     * Routes keys to whichever box has focus, checking the level box, then the search box, then
     * the name box. A focused box swallows every key even when it ignores it, so pressing the
     * inventory key while typing does not close the screen.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        
        // Escape closes the screen before any box is checked, so an unconfirmed level edit is
        // dropped rather than committed.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            this.onClose();
            return true;
        }
        
        // 处理等级编辑框的输入
        if (editingEntryIndex >= 0 && levelEditBox.isFocused()) {
            // Enter on the main keyboard or keypad commits; other keys such as backspace and
            // arrows go to the box.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                confirmLevelEdit();
                return true;
            }
            // 让等级编辑框处理按键
            if (levelEditBox.keyPressed(event)) {
                return true;
            }
            return true; // 阻止其他处理
        }
        
        // 处理搜索框的输入
        if (searchEditBox.isFocused()) {
            if (searchEditBox.keyPressed(event)) {
                return true;
            }
            return true; // 阻止其他处理
        }
        
        // 处理名称输入框 - 编辑时发送网络包
        if (nameEditBox.isFocused()) {
            if (nameEditBox.keyPressed(event)) {
                // 发送重命名网络包
                ClientPacketDistributor.sendToServer(new ItemRenameC2SPacket(nameEditBox.getValue()));
                return true;
            }
            return true; // 阻止其他处理
        }
        
        return super.keyPressed(event);
    }
    
    /**
     * Unlike keyPressed, a character a focused box does not accept falls through to the next check
     * and finally to super.
     */
    @Override
    public boolean charTyped(CharacterEvent event) {
        // 处理等级编辑框的字符输入
        if (editingEntryIndex >= 0 && levelEditBox.isFocused()) {
            if (levelEditBox.charTyped(event)) {
                return true;
            }
        }
        
        // 处理搜索框的字符输入
        if (searchEditBox.isFocused()) {
            if (searchEditBox.charTyped(event)) {
                return true;
            }
        }
        
        // 处理名称输入框的字符输入
        if (nameEditBox.isFocused()) {
            if (nameEditBox.charTyped(event)) {
                // 发送重命名网络包
                ClientPacketDistributor.sendToServer(new ItemRenameC2SPacket(nameEditBox.getValue()));
                return true;
            }
        }
        
        return super.charTyped(event);
    }
    
    /**
     * Commits the level box to the edited row if it parses to a value from 1 to the row's cap,
     * updating the row, tempEnchantments and the server together; any other value is dropped. With
     * cap 5, typing 7 leaves the level unchanged and typing 3 sets it to 3.
     */
    private void confirmLevelEdit() {
        // The index is rechecked because containerTick may have rebuilt the list since the edit
        // began.
        if (editingEntryIndex >= 0 && editingEntryIndex < currentEnchantmentEntries.size()) {
            EnchantmentEntry entry = currentEnchantmentEntries.get(editingEntryIndex);
            try {
                int newLevel = Integer.parseInt(levelEditBox.getValue());
                if (newLevel >= 1 && newLevel <= entry.maxLevel) {
                    entry.level = newLevel;
                    tempEnchantments.set(entry.enchantment, newLevel);
                    
                    // 发送等级变更到服务器
                    ClientPacketDistributor.sendToServer(new EnchantmentModifyC2SPacket(
                        EnchantmentModifyC2SPacket.Operation.SET_LEVEL,
                        getEnchantmentId(entry.enchantment),
                        newLevel
                    ));
                }
            } catch (NumberFormatException e) {
                // 输入无效，忽略
            }
        }
        // Runs after success and failure alike, so the box is hidden after every Enter or outside
        // click.
        cancelLevelEdit();
    }
    
    /**
     * Closes the editor without touching the row; the box keeps its last text, which mouseClicked
     * overwrites when the next edit starts.
     */
    private void cancelLevelEdit() {
        editingEntryIndex = -1;
        levelEditBox.setVisible(false);
        levelEditBox.setFocused(false);
    }

    /**
     * Draws only the anvil frame and the name field; slots come from the superclass and the side
     * panels from render.
     */
    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // 绘制铁砧背景
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, this.leftPos, this.topPos, 0.0F, 0.0F, this.imageWidth, this.imageHeight, 256, 256);
        // 绘制名称文本框
        guiGraphics.blitSprite(RenderPipelines.GUI_TEXTURED, this.menu.getInputItem().isEmpty() ? TEXT_FIELD_DISABLED_SPRITE : TEXT_FIELD_SPRITE, this.leftPos + 59, this.topPos + 20, 110, 16);
    }

    /**
     * Coordinates here are relative to the frame's corner, as for other container labels, so y 69
     * is a row inside the frame.
     */
    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        super.renderLabels(guiGraphics, mouseX, mouseY);
        
        // 如果没有 mafish 且有输入物品，显示提示
        if (!hasMafish() && !menu.getInputItem().isEmpty()) {
            Component hint = Component.translatable("gui.mafishaimod.need_mafish");
            // 右对齐
            int hintX = this.imageWidth - 8 - this.font.width(hint) - 2;
            int hintY = 69;
            // 绘制背景
            guiGraphics.fill(hintX - 2, 67, this.imageWidth - 8, 79, 0x4F000000);
            guiGraphics.drawString(this.font, hint, hintX, hintY, 0xFFFF6060);
        } else if (!menu.getInputItem().isEmpty() && hasMafish()) {
            // 计算并显示修复费用（基于总附魔等级）
            int totalCost = 0;
            // 计算总附魔等级
            for (var entry : tempEnchantments.toImmutable().entrySet()) {
                // The cost is the plain sum of levels, e.g. levels 3 and 2 give 5; it reads the
                // local copy, so it updates right after each click.
                totalCost += entry.getIntValue();
            }
            
            Component costText = Component.translatable("container.repair.cost", totalCost);
            int costColor = 0xFF80FF20; // 绿色，表示可以处理
            // 右对齐
            int textX = this.imageWidth - 8 - this.font.width(costText) - 2;
            int textY = 69;
            // 绘制背景
            guiGraphics.fill(textX - 2, 67, this.imageWidth - 8, 79, 0x4F000000);
            guiGraphics.drawString(this.font, costText, textX, textY, costColor);
        }
    }

    /**
     * super.render draws the background, slots and registered widgets; the panels are painted
     * after it, on top, and the tooltip last so it covers them.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        
        // 渲染当前附魔列表面板（左侧）
        renderCurrentEnchantmentsPanel(guiGraphics, mouseX, mouseY);
        
        // 渲染可用附魔面板（右侧）
        renderAvailableEnchantmentsPanel(guiGraphics, mouseX, mouseY);
        
        // 渲染工具提示
        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }
    
    /**
     * Draws the left panel 100 pixels left of the frame, 95 wide so a 5-pixel gap remains, with up
     * to VISIBLE_ENTRIES rows starting at currentScrollOffset.
     */
    private void renderCurrentEnchantmentsPanel(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int panelX = this.leftPos - 100;
        int panelY = this.topPos + 10;
        int panelWidth = 95;
        // 只显示4个词条，高度 = 标题(15) + 4*26(104) + 底部(11) = 130
        int panelHeight = 130;
        
        // 绘制面板背景
        renderPanel(guiGraphics, panelX, panelY, panelWidth, panelHeight);
        
        // 标题
        Component title = Component.translatable("gui.mafishaimod.enchantment_table.current_enchantments");
        guiGraphics.drawString(this.font, title, panelX + 3, panelY + 3, 0xFFE0E0E0);
        
        // 内容区域
        int contentY = panelY + 15;
        // 130 - 20 = 110 pixels, starting 15 below the panel top; the scissor clips rows to this
        // area.
        int contentHeight = panelHeight - 20;
        
        // 裁剪区域
        guiGraphics.enableScissor(panelX + 2, contentY, panelX + panelWidth - 2, contentY + contentHeight);
        
        // 渲染词条
        for (int i = 0; i < VISIBLE_ENTRIES && i + currentScrollOffset < currentEnchantmentEntries.size(); i++) {
            EnchantmentEntry entry = currentEnchantmentEntries.get(i + currentScrollOffset);
            int entryY = contentY + i * ENTRY_HEIGHT;
            
            // 渲染词条
            renderEnchantmentEntry(guiGraphics, entry, panelX + 3, entryY, panelWidth - 6, mouseX, mouseY, i + currentScrollOffset);
        }
        
        guiGraphics.disableScissor();
        
        // 滚动条
        if (currentEnchantmentEntries.size() > VISIBLE_ENTRIES) {
            // 滚动条背景
            guiGraphics.fill(panelX + panelWidth - 6, contentY, panelX + panelWidth - 2, contentY + contentHeight, 0xFF181818);
            // Thumb height is proportional to the visible share, at least 10 pixels: with 8
            // entries, 110 * 4 / 8 = 55.
            int scrollBarHeight = Math.max(10, contentHeight * VISIBLE_ENTRIES / currentEnchantmentEntries.size());
            // The thumb moves over the free track: with 8 entries and offset 2, (110 - 55) * 2 / 4
            // = 27 pixels down. The max(1, ...) keeps the divisor above zero.
            int scrollBarY = contentY + (contentHeight - scrollBarHeight) * currentScrollOffset / Math.max(1, currentEnchantmentEntries.size() - VISIBLE_ENTRIES);
            // 滚动条
            guiGraphics.fill(panelX + panelWidth - 5, scrollBarY, panelX + panelWidth - 3, scrollBarY + scrollBarHeight, 0xFF606060);
            guiGraphics.fill(panelX + panelWidth - 5, scrollBarY, panelX + panelWidth - 4, scrollBarY + 1, 0xFF808080);
        }
    }
    
    /**
     * Draws one left row: the name on top, and under it minus, level, plus and delete controls
     * whose x positions mouseClicked repeats. With the panel's row width of 89, minus starts at
     * x+5, the level area spans x+19 to x+49, plus starts at x+54 and delete at x+69.
     */
    private void renderEnchantmentEntry(GuiGraphics guiGraphics, EnchantmentEntry entry, int x, int y, int width, int mouseX, int mouseY, int index) {
        int entryHeight = ENTRY_HEIGHT;
        
        // 词条背景
        guiGraphics.fill(x, y, x + width, y + 1, 0xFF383838);          // 顶部高光
        guiGraphics.fill(x, y + entryHeight - 3, x + width, y + entryHeight - 2, 0xFF282828);  // 底部阴影
        // The fill and shadow stop at y+24, leaving a 2-pixel gap before the next 26-pixel row.
        guiGraphics.fill(x, y + 1, x + width, y + entryHeight - 3, 0x90303030);                  // 半透明填充
        
        // 词条名称（过长时截断）
        String name = entry.getDisplayName().getString();
        // A name wider than the limit is cut 6 pixels shorter so the dots fit: with width 89,
        // names over 85 pixels become 79 pixels plus three dots.
        if (this.font.width(name) > width - 4) {
            name = this.font.plainSubstrByWidth(name, width - 10) + "...";
        }
        guiGraphics.drawString(this.font, name, x + 2, y + 2, 0xFFE8E8E8);
        
        // 按钮行 y坐标
        int btnY = y + 12;
        int btnSize = 10;
        
        // 减号按钮
        int minusBtnX = x + 5;
        boolean minusHover = mouseX >= minusBtnX && mouseX < minusBtnX + btnSize && 
                            mouseY >= btnY && mouseY < btnY + btnSize;
        renderButton(guiGraphics, minusBtnX, btnY, btnSize, btnSize, minusHover, false);
        // 垂直居中：按钮高度btnSize=10，字体高度9，偏移=(10-9)/2=0.5，取1
        guiGraphics.drawCenteredString(this.font, "-", minusBtnX + btnSize / 2, btnY + 1, minusHover ? 0xFFFFFFFF : 0xFFD0D0D0);
        
        // 等级显示区域（可点击）
        int levelX = x + width / 2 - 25;
        int levelW = 30;
        // Compared with the absolute index, so the editor stays with its entry rather than with a
        // screen row while scrolling.
        boolean isEditing = (editingEntryIndex == index);
        
        if (isEditing) {
            // 让等级编辑框跟随词条位置
            levelEditBox.setX(levelX);
            levelEditBox.setY(btnY);
            levelEditBox.setWidth(levelW);
            levelEditBox.setHeight(btnSize);
            // Drawn again here, over the panel background and row fill painted after super.render.
            levelEditBox.render(guiGraphics, mouseX, mouseY, 0);
        } else {
            boolean levelHover = mouseX >= levelX && mouseX < levelX + levelW && 
                                mouseY >= btnY && mouseY < btnY + btnSize;
            renderInsetBox(guiGraphics, levelX, btnY, levelW, btnSize);
            String levelStr = String.valueOf(entry.level);
            int textColor = levelHover ? 0xFFFFFF80 : 0xFFFFFF00;
            // 垂直居中：按钮高度btnSize=10，字体高度9，偏移=(10-9)/2=0.5，取1
            guiGraphics.drawCenteredString(this.font, levelStr, levelX + levelW / 2, btnY + 1, textColor);
        }
        
        // 加号按钮
        int plusBtnX = x + width - btnSize - 25;
        boolean plusHover = mouseX >= plusBtnX && mouseX < plusBtnX + btnSize && 
                           mouseY >= btnY && mouseY < btnY + btnSize;
        renderButton(guiGraphics, plusBtnX, btnY, btnSize, btnSize, plusHover, false);
        // 垂直居中：按钮高度btnSize=10，字体高度9，偏移=(10-9)/2=0.5，取1
        guiGraphics.drawCenteredString(this.font, "+", plusBtnX + btnSize / 2, btnY + 1, plusHover ? 0xFFFFFFFF : 0xFFD0D0D0);
        
        // 删除按钮
        int delBtnX = x + width - btnSize - 10;
        boolean delHover = mouseX >= delBtnX && mouseX < delBtnX + btnSize && 
                          mouseY >= btnY && mouseY < btnY + btnSize;
        // Delete draws its own red bevel instead of calling renderButton.
        int delBg = delHover ? 0xFF802020 : 0xFF601010;
        guiGraphics.fill(delBtnX, btnY, delBtnX + btnSize, btnY + 1, 0xFF903030);
        guiGraphics.fill(delBtnX, btnY + btnSize - 1, delBtnX + btnSize, btnY + btnSize, 0xFF401010);
        guiGraphics.fill(delBtnX, btnY, delBtnX + 1, btnY + btnSize, 0xFF903030);
        guiGraphics.fill(delBtnX + btnSize - 1, btnY, delBtnX + btnSize, btnY + btnSize, 0xFF401010);
        guiGraphics.fill(delBtnX + 1, btnY + 1, delBtnX + btnSize - 1, btnY + btnSize - 1, delBg);
        // 垂直居中：按钮高度btnSize=10，字体高度9，偏移=(10-9)/2=0.5，取1
        guiGraphics.drawCenteredString(this.font, "x", delBtnX + btnSize / 2, btnY + 1, delHover ? 0xFFFFAAAA : 0xFFFFCCCC);
    }
    
    /**
     * Draws the right panel 5 pixels right of the frame, with the search box under its title and
     * up to AVAILABLE_VISIBLE filtered rows; the three row states share one geometry, which
     * mouseClicked repeats.
     */
    private void renderAvailableEnchantmentsPanel(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int panelX = this.leftPos + this.imageWidth + 5;
        int panelY = this.topPos + 10;
        int panelWidth = 95;
        int panelHeight = 130;
        
        // 绘制面板背景
        renderPanel(guiGraphics, panelX, panelY, panelWidth, panelHeight);
        
        // 标题
        Component title = Component.translatable("gui.mafishaimod.enchantment_table.available_enchantments");
        guiGraphics.drawString(this.font, title, panelX + 3, panelY + 3, 0xFFE0E0E0);
        
        // 搜索框（全宽，在标题下方）
        int searchY = panelY + 13;
        renderInsetBox(guiGraphics, panelX + 3, searchY, panelWidth - 6, 14);
        // Repositioned every frame and drawn again after the panel background, so the box shows
        // over the panel and follows any change to leftPos.
        this.searchEditBox.setX(panelX + 5);
        this.searchEditBox.setY(searchY + 1);
        this.searchEditBox.setWidth(panelWidth - 10);
        this.searchEditBox.render(guiGraphics, mouseX, mouseY, 0);
        
        // 内容区域
        int contentY = panelY + 30;
        int contentHeight = panelHeight - 35;
        
        // 裁剪区域
        guiGraphics.enableScissor(panelX + 2, contentY, panelX + panelWidth - 2, contentY + contentHeight);
        
        // 渲染可用附魔（使用过滤后的列表）
        for (int i = 0; i < AVAILABLE_VISIBLE && i + availableScrollOffset < filteredEnchantments.size(); i++) {
            EnchantmentDisplayEntry entry = filteredEnchantments.get(i + availableScrollOffset);
            int entryY = contentY + i * AVAILABLE_ENTRY_HEIGHT;
            int actualIndex = i + availableScrollOffset;
            boolean selected = (actualIndex == selectedAvailableIndex);
            // Hover ignores the last 2 pixels of each 20-pixel pitch, the same gap mouseClicked
            // treats as outside every row.
            boolean hovered = mouseX >= panelX + 3 && mouseX < panelX + panelWidth - 3 && 
                             mouseY >= entryY && mouseY < entryY + AVAILABLE_ENTRY_HEIGHT - 2;
            
            int entryX = panelX + 3;
            int entryWidth = panelWidth - 6;
            int entryHeight = AVAILABLE_ENTRY_HEIGHT - 2;
            
            // 词条背景 - 选中、悬停、普通三种状态
            if (selected) {
                // 选中状态 - 蓝色高亮
                guiGraphics.fill(entryX, entryY, entryX + entryWidth, entryY + 1, 0xFF506090);          // 顶部高光
                guiGraphics.fill(entryX, entryY + entryHeight - 1, entryX + entryWidth, entryY + entryHeight, 0xFF304060);  // 底部阴影
                guiGraphics.fill(entryX, entryY + 1, entryX + entryWidth, entryY + entryHeight - 1, 0xFF405080);
            } else if (hovered) {
                // Hover高亮
                guiGraphics.fill(entryX, entryY, entryX + entryWidth, entryY + 1, 0xFF484848);          // 顶部高光
                guiGraphics.fill(entryX, entryY + entryHeight - 1, entryX + entryWidth, entryY + entryHeight, 0xFF303030);  // 底部阴影
                guiGraphics.fill(entryX, entryY + 1, entryX + entryWidth, entryY + entryHeight - 1, 0xFF404040);
            } else {
                // 普通状态
                guiGraphics.fill(entryX, entryY, entryX + entryWidth, entryY + 1, 0xFF383838);          // 顶部高光
                guiGraphics.fill(entryX, entryY + entryHeight - 1, entryX + entryWidth, entryY + entryHeight, 0xFF282828);  // 底部阴影
                guiGraphics.fill(entryX, entryY + 1, entryX + entryWidth, entryY + entryHeight - 1, 0x90303030);
            }
            
            // 词条名称
            String name = entry.displayName().getString();
            // With a 95-pixel panel, names over 85 pixels are cut to 79 pixels plus three dots.
            if (this.font.width(name) > panelWidth - 10) {
                name = this.font.plainSubstrByWidth(name, panelWidth - 16) + "...";
            }
            // 选中状态白色文字，悬停更亮
            int textColor = selected ? 0xFFFFFFFF : (hovered ? 0xFFE8E8E8 : 0xFFD0D0D0);
            guiGraphics.drawString(this.font, name, panelX + 5, entryY + 5, textColor);
        }
        
        guiGraphics.disableScissor();
        
        // 显示搜索结果数量 - 放在右下角
        if (!lastSearchQuery.isEmpty()) {
            String resultInfo = filteredEnchantments.size() + "/" + availableEnchantments.size();
            int resultWidth = this.font.width(resultInfo);
            int resultX = panelX + panelWidth - resultWidth - 5;
            guiGraphics.drawString(this.font, resultInfo, resultX, panelY + panelHeight - 10, 0xFF808080);
        }
        
        // 滚动条
        if (filteredEnchantments.size() > AVAILABLE_VISIBLE) {
            // 滚动条背景
            guiGraphics.fill(panelX + panelWidth - 6, contentY, panelX + panelWidth - 2, contentY + contentHeight, 0xFF181818);
            // With 20 matches the thumb is 95 * 5 / 20 = 23 pixels, and at the last offset of 15
            // its top is (95 - 23) * 15 / 15 = 72 pixels down, flush with the bottom of the track.
            int scrollBarHeight = Math.max(10, contentHeight * AVAILABLE_VISIBLE / filteredEnchantments.size());
            int scrollBarY = contentY + (contentHeight - scrollBarHeight) * availableScrollOffset / Math.max(1, filteredEnchantments.size() - AVAILABLE_VISIBLE);
            // 滚动条
            guiGraphics.fill(panelX + panelWidth - 5, scrollBarY, panelX + panelWidth - 3, scrollBarY + scrollBarHeight, 0xFF606060);
            guiGraphics.fill(panelX + panelWidth - 5, scrollBarY, panelX + panelWidth - 4, scrollBarY + 1, 0xFF808080);
        }
    }
    
    // 面板绘制方法
    private void renderPanel(GuiGraphics guiGraphics, int x, int y, int width, int height) {
        // Outer border
        guiGraphics.fill(x, y, x + width, y + 1, 0xFF202020);
        // Each of the two rings darkens the top and left and lightens the bottom and right; the
        // centre fill is inset by 2 on every side.
        guiGraphics.fill(x, y + height - 1, x + width, y + height, 0xFF606060);
        guiGraphics.fill(x, y, x + 1, y + height, 0xFF202020);
        guiGraphics.fill(x + width - 1, y, x + width, y + height, 0xFF606060);
        
        // Panel background
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 2, 0xFF404040);
        guiGraphics.fill(x + 1, y + height - 2, x + width - 1, y + height - 1, 0xFF505050);
        guiGraphics.fill(x + 1, y + 1, x + 2, y + height - 1, 0xFF404040);
        guiGraphics.fill(x + width - 2, y + 1, x + width - 1, y + height - 1, 0xFF505050);
        guiGraphics.fill(x + 2, y + 2, x + width - 2, y + height - 2, 0xE0202020);
    }
    
    // Inset box
    private void renderInsetBox(GuiGraphics guiGraphics, int x, int y, int width, int height) {
        guiGraphics.fill(x, y, x + width, y + 1, 0xFF101010);          // 顶部阴影
        guiGraphics.fill(x, y + height - 1, x + width, y + height, 0xFF505050);  // 底部高光
        guiGraphics.fill(x, y, x + 1, y + height, 0xFF101010);         // 左侧阴影
        guiGraphics.fill(x + width - 1, y, x + width, y + height, 0xFF505050);   // 右侧高光
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF0A0A0A);  // 填充
    }
    
    // 按钮渲染 - 浮雕边框
    private void renderButton(GuiGraphics guiGraphics, int x, int y, int width, int height, boolean hovered, boolean active) {
        // active swaps the light and dark edges and takes priority over hovered when choosing the
        // fill.
        int bgColor = active ? 0xFF303030 : (hovered ? 0xFF505050 : 0xFF404040);
        int topLeftColor = active ? 0xFF202020 : 0xFF606060;
        int bottomRightColor = active ? 0xFF606060 : 0xFF202020;
        // Border (top, left, right, bottom)
        guiGraphics.fill(x, y, x + width, y + 1, topLeftColor);
        guiGraphics.fill(x, y + height - 1, x + width, y + height, bottomRightColor);
        guiGraphics.fill(x, y, x + 1, y + height, topLeftColor);
        guiGraphics.fill(x + width - 1, y, x + width, y + height, bottomRightColor);
        // Fill
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, bgColor);
    }

    /**
     * Hit tests the left rows, then commits any open level edit, then hit tests the right rows,
     * and otherwise defers to super for slots and widgets. Only left clicks get this handling;
     * other buttons go straight to super.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) return super.mouseClicked(event, doubleClick);
        
        // 检查是否点击了当前词条面板的按钮
        int leftPanelX = this.leftPos - 100;
        // topPos + 25 equals the render code's contentY: panel top 10 plus the 15-pixel title.
        int leftPanelY = this.topPos + 25;
        int leftPanelWidth = 95;
        
        // Only x is bounded here; each button test checks y, so clicks on the title, names or row
        // gaps fall through.
        if (hasMafish() && mouseX >= leftPanelX && mouseX < leftPanelX + leftPanelWidth) {
            // 点击左侧面板
            for (int i = 0; i < VISIBLE_ENTRIES && i + currentScrollOffset < currentEnchantmentEntries.size(); i++) {
                EnchantmentEntry entry = currentEnchantmentEntries.get(i + currentScrollOffset);
                int entryY = leftPanelY + i * ENTRY_HEIGHT;
                int btnY = entryY + 12;
                int btnSize = 10;
                int entryX = leftPanelX + 3;  // 与渲染位置一致
                int entryWidth = leftPanelWidth - 6;
                
                // 减号按钮
                int minusBtnX = entryX + 5;
                if (mouseX >= minusBtnX && mouseX < minusBtnX + btnSize && 
                    mouseY >= btnY && mouseY < btnY + btnSize) {
                    // Closes an open level edit without committing it, so the button's change is
                    // the one applied.
                    cancelLevelEdit();
                    // Level 1 is the floor; minus at 1 changes nothing and sends nothing but still
                    // consumes the click.
                    if (entry.level > 1) {
                        entry.level--;
                        tempEnchantments.set(entry.enchantment, entry.level);
                        ClientPacketDistributor.sendToServer(new EnchantmentModifyC2SPacket(
                            EnchantmentModifyC2SPacket.Operation.SET_LEVEL,
                            getEnchantmentId(entry.enchantment),
                            entry.level
                        ));
                    }
                    return true;
                }
                
                // 等级点击区域
                int levelX = entryX + entryWidth / 2 - 25;
                int levelW = 30;
                if (mouseX >= levelX && mouseX < levelX + levelW && 
                    mouseY >= btnY && mouseY < btnY + btnSize) {
                    int actualIndex = i + currentScrollOffset;
                    // Clicking the level already being edited keeps its text and cursor; another
                    // row loads its level and takes focus.
                    if (editingEntryIndex != actualIndex) {
                        editingEntryIndex = actualIndex;
                        levelEditBox.setValue(String.valueOf(entry.level));
                        levelEditBox.setX(levelX);
                        levelEditBox.setY(btnY);
                        levelEditBox.setWidth(levelW);
                        levelEditBox.setHeight(btnSize);
                        levelEditBox.setVisible(true);
                        levelEditBox.setFocused(true);
                        levelEditBox.moveCursorToEnd(false);
                    }
                    return true;
                }
                
                // 加号按钮
                int plusBtnX = entryX + entryWidth - btnSize - 25;
                if (mouseX >= plusBtnX && mouseX < plusBtnX + btnSize && 
                    mouseY >= btnY && mouseY < btnY + btnSize) {
                    cancelLevelEdit();
                    // Plus stops at the cap chosen when the row was built, e.g. 255 in creative.
                    if (entry.level < entry.maxLevel) {
                        entry.level++;
                        tempEnchantments.set(entry.enchantment, entry.level);
                        ClientPacketDistributor.sendToServer(new EnchantmentModifyC2SPacket(
                            EnchantmentModifyC2SPacket.Operation.SET_LEVEL,
                            getEnchantmentId(entry.enchantment),
                            entry.level
                        ));
                    }
                    return true;
                }
                
                // 删除按钮
                int delBtnX = entryX + entryWidth - btnSize - 10;
                if (mouseX >= delBtnX && mouseX < delBtnX + btnSize && 
                    mouseY >= btnY && mouseY < btnY + btnSize) {
                    cancelLevelEdit();
                    // 从列表中移除并同步到服务器
                    var enchId = getEnchantmentId(entry.enchantment);
                    tempEnchantments.removeIf(h -> h.equals(entry.enchantment));
                    // Removing at the absolute index shifts later rows up; returning right after
                    // keeps the loop from running over the changed list.
                    currentEnchantmentEntries.remove(i + currentScrollOffset);
                    ClientPacketDistributor.sendToServer(new EnchantmentModifyC2SPacket(
                        EnchantmentModifyC2SPacket.Operation.REMOVE,
                        enchId,
                        0
                    ));
                    return true;
                }
            }
        }
        
        // 点击其他地方时提交当前编辑
        if (editingEntryIndex >= 0) {
            confirmLevelEdit();
        }
        
        // 检查是否点击了可用附魔面板（搜索框已经在widget系统中处理）
        int rightPanelX = this.leftPos + this.imageWidth + 5;
        int rightPanelY = this.topPos + 10;
        int rightPanelWidth = 95;
        int contentY = rightPanelY + 30;
        
        // Only x is bounded here; the row loop bounds y, so the title and search area of the panel
        // never count as rows.
        if (hasMafish() && mouseX >= rightPanelX + 3 && mouseX < rightPanelX + rightPanelWidth - 3) {
            // 点击可用附魔列表
            for (int i = 0; i < AVAILABLE_VISIBLE && i + availableScrollOffset < filteredEnchantments.size(); i++) {
                int entryY = contentY + i * AVAILABLE_ENTRY_HEIGHT;
                
                if (mouseY >= entryY && mouseY < entryY + AVAILABLE_ENTRY_HEIGHT - 2) {
                    int newIndex = i + availableScrollOffset;
                    // 如果点击的是已经选中的条目，则添加到左侧
                    if (newIndex == selectedAvailableIndex) {
                        addSelectedEnchantment();
                    } else {
                        // 否则选中该条目
                        selectedAvailableIndex = newIndex;
                    }
                    return true;
                }
            }
        }
        
        return super.mouseClicked(event, doubleClick);
    }
    
    // 获取附魔的 Identifier
    private Identifier getEnchantmentId(Holder<Enchantment> holder) {
        // Holders without a registry key map to the default-namespace id unknown, so a packet can
        // still be built.
        return holder.unwrapKey().map(ResourceKey::identifier).orElse(Identifier.withDefaultNamespace("unknown"));
    }
    
    /**
     * Adds the selected right-list enchantment at level 1 to both local collections and sends ADD,
     * unless the left list already has it. The selection is cleared afterwards even when nothing
     * was added.
     */
    private void addSelectedEnchantment() {
        // Returns early when nothing is selected (-1) or the index is past the end of the current
        // filtered list.
        if (selectedAvailableIndex < 0 || selectedAvailableIndex >= filteredEnchantments.size()) {
            return;
        }
        EnchantmentDisplayEntry selected = filteredEnchantments.get(selectedAvailableIndex);
        
        // 从客户端世界注册表查找附魔
        var mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.level != null) {
            var registry = mc.level.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT);
            // Looks the key up again in the current registry, since the display entry stores only
            // the key and name.
            registry.get(selected.id()).ifPresent(enchantmentHolder -> {
                // 检查是否已存在
                boolean exists = this.currentEnchantmentEntries.stream()
                    .anyMatch(e -> e.enchantment.equals(enchantmentHolder));
                if (!exists) {
                    // 创建词条并添加（检查创造模式）
                    boolean isCreative = mc.player != null && mc.player.hasInfiniteMaterials();
                    // 更新本地显示
                    tempEnchantments.set(enchantmentHolder, 1);
                    currentEnchantmentEntries.add(new EnchantmentEntry(enchantmentHolder, 1, isCreative));
                    // 发送到服务器
                    ClientPacketDistributor.sendToServer(new EnchantmentModifyC2SPacket(
                        EnchantmentModifyC2SPacket.Operation.ADD,
                        selected.id(),
                        1
                    ));
                }
            });
        }
        selectedAvailableIndex = -1;
    }

    /**
     * Scrolls whichever panel is under the pointer; a positive scrollY lowers the offset. The
     * result is clamped: with 6 entries the left max is 2, so offset 2 scrolled down by one step
     * stays 2.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // 左侧面板滚动
        int leftPanelX = this.leftPos - 100;
        int leftPanelY = this.topPos + 10;
        int leftPanelWidth = 95;
        int leftPanelHeight = 130;  // 适应4个词条
        
        if (mouseX >= leftPanelX && mouseX < leftPanelX + leftPanelWidth &&
            mouseY >= leftPanelY && mouseY < leftPanelY + leftPanelHeight) {
            int maxScroll = Math.max(0, currentEnchantmentEntries.size() - VISIBLE_ENTRIES);
            // The cast truncates, so a fractional step such as 0.5 leaves the offset unchanged.
            currentScrollOffset = Math.max(0, Math.min(maxScroll, currentScrollOffset - (int)scrollY));
            return true;
        }
        
        // 右侧面板滚动
        int rightPanelX = this.leftPos + this.imageWidth + 5;
        int rightPanelY = this.topPos + 10;
        int rightPanelWidth = 95;
        int rightPanelHeight = 130;  // 适应5个词条
        
        if (mouseX >= rightPanelX && mouseX < rightPanelX + rightPanelWidth &&
            mouseY >= rightPanelY && mouseY < rightPanelY + rightPanelHeight) {
            // With 3 matches the max is 0, so the right list cannot scroll.
            int maxScroll = Math.max(0, filteredEnchantments.size() - AVAILABLE_VISIBLE);
            availableScrollOffset = Math.max(0, Math.min(maxScroll, availableScrollOffset - (int)scrollY));
            return true;
        }
        
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
}
