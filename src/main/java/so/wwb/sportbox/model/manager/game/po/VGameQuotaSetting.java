package so.wwb.sportbox.model.manager.game.po;

/**
 * 游戏类型配额
 */
public class VGameQuotaSetting {
}
